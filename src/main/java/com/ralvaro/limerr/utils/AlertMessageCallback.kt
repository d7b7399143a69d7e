package com.ralvaro.limerr.utils

/**
 * Positive-button callback of AlertMessage. Callers override either name; both fire on Yes.
 */
interface AlertMessageCallback {
    fun onAction() {}
    fun onPositiveButtonClick() {}
}
