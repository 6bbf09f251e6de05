/*
 * Pairs a tag and a value with a fallback error message and a state. The state starts as SUCCESS
 * and changes only through setState. toString shows the value when it is usable and the error
 * message otherwise, and ReviewState maps each state to an int code.
 */
package com.norlarex.adv.entities;

public class Review {

    private String mTag;
    private String mValue;
    private String mErrorMsge;
    private ReviewState mState;

    public Review(String tag, String value, String errorMsge) {
        this.mTag = tag;
        this.mValue = value;
        this.mErrorMsge = errorMsge;
        // Every new instance starts as SUCCESS, whatever value or error message it is given.
        this.mState = ReviewState.SUCCESS;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String mTag) {
        this.mTag = mTag;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String mValue) {
        this.mValue = mValue;
    }

    public String getErrorMsge() {
        return mErrorMsge;
    }

    public void setErrorMsge(String mErrorMsge) {
        this.mErrorMsge = mErrorMsge;
    }

    public ReviewState getState() {
        return mState;
    }

    public void setState(ReviewState mState) {
        this.mState = mState;
    }

    @Override
    public String toString() {
        // The value is shown only when it is non-null, non-empty and does not contain "nullnull".
        // For example, "abc" returns "abc", while "" or "xnullnully" returns mErrorMsge, which may
        // itself be null.
        return this.mValue != null && this.mValue.length() != 0 && !this.mValue.contains("nullnull")
                ? this.mValue
                : this.mErrorMsge;
    }

    public enum ReviewState {
        /**
         * The codes are 0 for SUCCESS and 1 for ERROR, and getValue returns them.
         */
        SUCCESS(0),
        ERROR(1);

        private int mValue;

        ReviewState(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

}
