/*
 * Shared persistence contract that each entity implements against its content URI: insert returns
 * a Uri, while update and delete return affected-row counts.
 */
package com.norlarex.adv.entities;

import android.net.Uri;

/**
 * Interface IDatable
 */
public interface IDatable {

    Uri save();

    long update();

    long delete();
}
