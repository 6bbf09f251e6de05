package com.norlarex.adv.connection;

/**
 * Holds the extra keys that carry a server result, with the nested interfaces grouping response
 * keys by command.
 */
public interface ServerRequest {

	public final static String EXTRA_SERVER_RESPONSE_SUCCESS = "com.norlarex.adv.services.EXTRA_SERVER_RESPONSE_SUCCESS";
	public final static String EXTRA_SERVER_RESPONSE_EXCEPTION = "com.norlarex.adv.services.EXTRA_SERVER_RESPONSE_EXCEPTION";
	
	
	// Comando GET ANI
	public interface ANITypes{
		// Parametros a ser utilizado
		public final static String GET_ANI_RESPONSE = "get_ani_response";
	}
	
	// Comando GET INTERESES
	public interface InteresesTypes{
		// Parametros a ser utilizado
		public final static String GET_INTERESES_RESPONSE = "get_intereses_response";
	}
	
	// Comando GET SMS y Validacion
	public interface SMSTypes{
		// Parametros a ser utilizado
		public final static String GET_SMS_RESPONSE = "get_sms_response";
		/**
		 * Requesting the SMS and validating it use separate keys, so their results can be told
		 * apart.
		 */
		public final static String GET_SMS_VALIDATION_RESPONSE = "get_sms_validation_response";
	}
	
	// Comandos para Registro
	public interface ResgisterTypes{
		// Parametros a ser utilizado
		public final static String GET_ACCOUNTS_RESPONSE = "get_accounts_response";
		/**
		 * Register, login and daily sync share the same accounts and ads strings, so the key alone
		 * does not show which command answered.
		 */
		public final static String GET_ADS_RESPONSE = "get_ads_response";
	}
	
	// Comandos para Inicio de Sesion
	public interface LoginTypes{
		// Parametros a ser utilizado
		public final static String GET_ACCOUNTS_RESPONSE = "get_accounts_response";
		public final static String GET_ADS_RESPONSE = "get_ads_response";
	}
	
	// Comandos para Sync Diario
	public interface DailySyncTypes{
		// Parametros a ser utilizado
		public final static String GET_ACCOUNTS_RESPONSE = "get_accounts_response";
		public final static String GET_ADS_RESPONSE = "get_ads_response";
		public final static String GET_NOTIFYS_RESPONSE = "get_notifys_response";
	}	
}
