package com.android.mytradingapp.model

/**
 * An error body; its callers read it as the LoginModel it is.
 */
class ErrorMain : LoginModel()
