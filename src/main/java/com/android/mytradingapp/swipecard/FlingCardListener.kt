/*
 * Holds no state and only declares a callback for the touch-down action.
 */
package com.android.mytradingapp.swipecard

class FlingCardListener {

    interface ActionDownInterface {
        fun onActionDownPerform()
    }
}
