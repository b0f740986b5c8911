/*
 * Declares a contract interface and a nested Callback that only inherit their members from
 * IntentActions.
 */
package com.zenvator.doctor.message2;

import com.zenvator.image.IntentActions;

public interface MessageContract extends IntentActions {

    interface Callback extends IntentActions.Actions {
    }
}
