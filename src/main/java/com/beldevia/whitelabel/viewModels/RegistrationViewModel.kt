/*
 * Drives the phone-number registration and profile setup screens by sending requests through the
 * app's web service and reporting the results on two observable events. Each public method builds
 * a parameter map, enqueues one call, and on a body with status 200 posts a States constant to
 * state; otherwise it posts the server message or a fixed text to errorMessages. The usual order
 * is a code request (signInUser or loginByCall), then confirmCode, which stores the logged-in
 * user. After that come updateUser, uploadAvatar and sendConfirmationEmail, which depend on the
 * stored profile and token.
 */
package com.beldevia.whitelabel.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.beldevia.whitelabel.App
import com.beldevia.whitelabel.core.SingleLiveEvent
import com.beldevia.whitelabel.core.States
import com.beldevia.whitelabel.core.UserManager
import com.beldevia.whitelabel.models.BaseModel
import com.beldevia.whitelabel.models.LoginData
import com.beldevia.whitelabel.models.User
import com.beldevia.whitelabel.network.SuccessCallback
import com.beldevia.whitelabel.network.BeldeviaAPI

import java.io.File
import java.security.SecureRandom
import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.joda.time.DateTime
import org.json.JSONException

import retrofit2.Call
import retrofit2.Response

class RegistrationViewModel : ViewModel() {

    /**
     * Carries States constants such as STATE_ADDED or STATE_CONFIRM, one per successful request.
     */
    val state = SingleLiveEvent<Int>()
    /**
     * Carries human-readable failure text: the server's message, the HTTP message, the throwable's
     * message or a fixed string.
     */
    val errorMessages = SingleLiveEvent<String>()

    internal val webService: BeldeviaAPI? = App.instance.webService
    private val gson: Gson = App.instance.defaultGson
    private val userManager: UserManager = App.instance.userManager

    /**
     * Requests a verification code for the number, with a token built from the corrected server
     * clock by smsToken. A 200 status posts STATE_ADDED.
     */
    fun signInUser(phoneNumber: String) {
        val params = HashMap<String, String>()
        params.put("contactNumber", phoneNumber)
        params.put("tokenSMS", smsToken())
        val client = OkHttpClient()
        val request = Request.Builder().url("https://worldtimeapi.org/api/ip.txt").build()

        // The enqueue call is made from the Main dispatcher, so the callback assigns state and
        // errorMessages through .value.
        viewModelScope.launch(Dispatchers.IO) {
            launch(Dispatchers.Main) {
                webService!!.createUser(params).enqueue(object :
                    SuccessCallback<BaseModel>() {
                    override fun onResponse(
                        call: Call<BaseModel>,
                        response: Response<BaseModel>
                    ) {
                        val body = response.body()
                        if (body == null) {
                            errorMessages.value = "invalid data"
                            return
                        }
                        if (body.status == 200) {
                            state.value = States.STATE_ADDED
                        } else {
                            errorMessages.value = body.message
                        }
                    }
                })
            }
        }
    }

    /**
     * Wraps the estimated server time in milliseconds between two copies of the same three-digit
     * number from 100 to 999. The estimate is the stored server timestamp plus the local time
     * elapsed since localTimestamp. For example, serverTimestamp 10000, localTimestamp 2000 and
     * now 2500 give 10500, so random 427 yields "42710500427".
     */
    private fun smsToken(): String {
        val randomNumber = SecureRandom().nextInt(900) + 100
        val currentTimeMillis = App.instance.serverTimestamp + (DateTime.now().millis -
                    App.instance.localTimestamp)
        return "$randomNumber$currentTimeMillis$randomNumber"
    }

    /**
     * Like signInUser, but it reads the server time fresh from a time service, uses the
     * createUserCall endpoint and posts STATE_CALLED.
     */
    fun loginByCall(phoneNumber: String) {
        val params = HashMap<String, String>()
        params.put("contactNumber", phoneNumber)
        val client = OkHttpClient()
        val request = Request.Builder().url("https://worldtimeapi.org/api/ip.txt").build()

        // The time request uses a blocking execute(), so it runs on the IO dispatcher before
        // switching to Main to enqueue.
        viewModelScope.launch(Dispatchers.IO) {
            val random = (SecureRandom().nextInt(900) + 100).toString()
            // Server time from the "unixtime" line of the time service, falling back to the local clock
            val serverTime = runCatching { client.newCall(request).execute().body!!.string() }.getOrDefault("").split("\n")
                .firstOrNull { it.contains("unixtime") }?.let {
                    // A line such as "unixtime: 1234" is split on ":", and " 1234" is trimmed and
                    // multiplied by 1000, giving 1234000 ms, the unit of System.currentTimeMillis.
                    it.split(":").last().trim().toLong() * 1000
                } ?: System.currentTimeMillis()

            // The token uses the same layout as smsToken: random, then time, then the same random.
            params.put("tokenSMS", "$random$serverTime$random")
            launch(Dispatchers.Main) {
                webService!!.createUserCall(params).enqueue(object : SuccessCallback<BaseModel>() {
                    override fun onResponse(
                        call: Call<BaseModel>,
                        response: Response<BaseModel>
                    ) {
                        val body = response.body()
                        if (body == null) {
                            errorMessages.value = "invalid data"
                            return
                        }
                        if (body.status == 200) {
                            state.value = States.STATE_CALLED
                        } else {
                            errorMessages.value = body.message
                        }
                    }

                    override fun onFailure(call: Call<BaseModel>, t: Throwable) {
                        errorMessages.value = t.message
                    }
                })
            }
        }
    }

    /**
     * Sends the entered code with the number. On status 200 it copies the loginData JSON string
     * from the response data into a new User and stores it, along with its token, in userManager.
     */
    fun confirmCode(code: String, phoneNumber: String) {
        val params = HashMap<String, String>()
        params.put("verificationCode", code)
        params.put("contactNumber", phoneNumber)
        webService!!.verifyUser(params).enqueue(object :
            SuccessCallback<BaseModel>() {
            override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val body = response.body()
                // A missing body returns without posting anything, so the screen gets neither
                // state nor error.
                if (body == null) return
                if (body.status == 200) {
                    try {
                        val loginData = gson.fromJson<LoginData>(
                            body.data!!.getString("loginData"),
                            LoginData::class.java
                        )
                        val user = User()
                        user.id = loginData.userId
                        user.firstName = loginData.firstName
                        user.lastName = loginData.lastName
                        user.token = loginData.token
                        user.email = loginData.email
                        user.phoneNumber = loginData.phoneNumber
                        user.hasAvatar = loginData.isHasAvatar
                        user.role = loginData.role
                        userManager.setUser(user)
                        userManager.token = user.token
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // STATE_CONFIRM is posted even when the JSONException branch ran and no user
                    // was stored.
                    state.value = States.STATE_CONFIRM
                } else {
                    errorMessages.value = body.message
                }
            }
        })
    }

    /**
     * Needs a stored profile because its id addresses the update; without one only the error text
     * is posted. On success the returned "user" object replaces the stored user.
     */
    fun updateUser(params: HashMap<String, String>?) {
        if (userManager.profile == null) {
            errorMessages.value = "Profile is not defined"
            return
        }
        webService!!.updateUser(params, userManager.profile!!.id).enqueue(object :
            SuccessCallback<BaseModel>() {
            override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val body = response.body()
                if (body == null) return
                if (body.status == 200) {
                    try {
                        if (body.data != null) {
                            // org.json's put with a null value removes the "plan" key, so Gson
                            // never sees that field when it builds the User.
                            val userJson = body.data!!.getJSONObject("user").put("plan", null)
                            userManager.setUser(gson.fromJson<User>(
                                userJson.toString(),
                                User::class.java
                            ))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    state.value = States.STATE_ADDED
                } else {
                    errorMessages.value = body.message
                }
            }

            override fun onFailure(call: Call<BaseModel>, t: Throwable) {
                errorMessages.value = t.message
            }
        })
    }

    private fun makeFile(file: File): RequestBody {
        return RequestBody.create("image/*".toMediaTypeOrNull(), file)
    }

    fun uploadAvatar(file: File?) {
        val params = HashMap<String, RequestBody>()
        file?.let {
            // The key closes the part name's quote and appends a filename attribute. A header
            // written as name="<key>" therefore reads name="profilePic"; filename="photo.jpg" for
            // a file named "Photo.JPG". A null file sends an empty map.
            params["profilePic\"; filename=\"" + file.name.lowercase(Locale.getDefault())] = makeFile(file)
        }

        webService!!.uploadAvatar(params).enqueue(object :
            SuccessCallback<BaseModel>() {
            override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val body = response.body()
                if (body == null) {
                    // With no parsed body, the HTTP status message from the response is shown
                    // instead.
                    errorMessages.value = response.message()
                } else if (body.status == 200) {
                    state.value = States.STATE_IMAGE_UPLOADED
                } else {
                    errorMessages.value = body.message
                }
            }

            override fun onFailure(call: Call<BaseModel>, t: Throwable) {
                errorMessages.value = t.message
            }
        })
    }

    /**
     * Asks the server to send a confirmation mail to the given address and posts STATE_EMAIL_SENT
     * on status 200.
     */
    fun sendConfirmationEmail(email: String?) {
        webService!!.confirmEmail(email).enqueue(object :
            SuccessCallback<BaseModel>() {
            override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val body = response.body()
                if (body == null) {
                    errorMessages.value = response.message()
                    return
                }
                if (body.status == 200) {
                    state.value = States.STATE_EMAIL_SENT
                } else {
                    errorMessages.value = body.message
                }
            }

            override fun onFailure(call: Call<BaseModel>, t: Throwable) {
                // On transport failure the throwable's message is dropped in favour of a fixed
                // text.
                errorMessages.value = "send email error"
            }
        })
    }
}
