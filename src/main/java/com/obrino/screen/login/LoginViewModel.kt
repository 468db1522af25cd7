/*
 * A Hilt view model with no members; its UserRepository parameter is not kept as a property.
 */
package com.obrino.screen.login

import androidx.lifecycle.ViewModel
import app.user.firstuse.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class LoginViewModel @Inject constructor(userRepository: UserRepository) : ViewModel() {

}
