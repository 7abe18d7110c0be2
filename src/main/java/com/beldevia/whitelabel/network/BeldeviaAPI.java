/*
 * Declares the server's endpoints for Retrofit, which implements this interface. Paths are
 * relative and carry no leading slash, so they resolve under the root of whatever host the
 * client's interceptor sets. Each method returns an unstarted Call that the caller must enqueue or
 * execute. Bodies are written and answers are read by the client's shared Gson.
 */
package com.beldevia.whitelabel.network;

import com.beldevia.whitelabel.models.BaseModel;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The server's calls. Every answer is a BaseModel; errors come in its status and code.
 */
public interface BeldeviaAPI {

    /**
     * Both registration calls send the same string map, to different paths.
     */
    @POST("users/register")
    Call<BaseModel> createUser(@Body Map<String, String> params);

    @POST("users/register/call")
    Call<BaseModel> createUserCall(@Body Map<String, String> params);

    @POST("users/verify")
    Call<BaseModel> verifyUser(@Body Map<String, String> params);

    /**
     * Retrofit substitutes the id into the path and URL-encodes it.
     */
    @PUT("users/{id}")
    Call<BaseModel> updateUser(@Body Map<String, String> params, @Path("id") String id);

    /**
     * Each map entry becomes a multipart part named by its key, with its content type taken from
     * its RequestBody.
     */
    @Multipart
    @POST("users/avatar")
    Call<BaseModel> uploadAvatar(@PartMap Map<String, RequestBody> params);

    @DELETE("users/avatar")
    Call<BaseModel> deleteAvatar();

    /**
     * The address travels as a URL-encoded query parameter, and the POST goes out with an empty
     * body.
     */
    @POST("users/email/confirm")
    Call<BaseModel> confirmEmail(@Query("email") String email);

    /**
     * Retrofit leaves out a query parameter whose value is null, so without a location the request
     * carries no lat or lng.
     */
    @GET("users/me")
    Call<BaseModel> getUserData(@Query("lat") Double lat, @Query("lng") Double lng);

    @POST("users/{id}/notification-token")
    Call<BaseModel> sendNotificationToken(@Body Map<String, String> params, @Path("id") String id);

    /**
     * A Boolean map, so the value goes out as a JSON true or false, not as a string.
     */
    @PUT("users/auto-renew")
    Call<BaseModel> updateAutoRenew(@Body Map<String, Boolean> params);

    @PUT("users/language")
    Call<BaseModel> setUserLanguage(@Body Map<String, String> params);

    @POST("users/instruction")
    Call<BaseModel> instructionShow();

    @DELETE("users/{id}")
    Call<BaseModel> deleteAccount(@Path("id") String id);

    @POST("users/logout")
    Call<BaseModel> logout();

    /**
     * The current version is a primitive int and so is always sent.
     */
    @GET("version")
    Call<BaseModel> checkVersion(@Query("current") int currentVersion);

    @GET("zones")
    Call<BaseModel> getZones();

    @GET("route")
    Call<BaseModel> getRoute(@Query("origin") String currentLocation, @Query("vehicle") String vehicleId);

    @POST("vehicles/closest")
    Call<BaseModel> closestVehicle(@Body Map<String, Object> params);

    /**
     * reserve, cancelReservation and reserveCount all address the vehicle by its id in the path.
     */
    @POST("vehicles/{id}/reserve")
    Call<BaseModel> reserve(@Path("id") String id, @Body Map<String, Object> params);

    @POST("vehicles/{id}/reserve/cancel")
    Call<BaseModel> cancelReservation(@Path("id") String id);

    @GET("vehicles/{id}/reserve/count")
    Call<BaseModel> reserveCount(@Path("id") String id);

    @POST("rides")
    Call<BaseModel> startRide(@Body Map<String, Object> params);

    @POST("rides/group")
    Call<BaseModel> addGroupRide(@Body Map<String, Object> params);

    /**
     * page and limit are strings, and each is left out of the query when null.
     */
    @GET("rides/history")
    Call<BaseModel> rideHistory(@Query("page") String page, @Query("limit") String limit);

    @GET("rides/{id}")
    Call<BaseModel> getRideById(@Path("id") String id);

    @POST("rides/{id}/unlock")
    Call<BaseModel> unlock(@Path("id") String rideId);

    /**
     * Java overloads: with an id this ends one ride, and without one it posts to the group path;
     * endAll ends a whole group by its id.
     */
    @POST("rides/{id}/end")
    Call<BaseModel> endRide(@Body Map<String, Object> params, @Path("id") String rideId);

    @POST("rides/group/end")
    Call<BaseModel> endRide(@Body Map<String, Object> params);

    @POST("rides/group/{groupId}/end")
    Call<BaseModel> endAll(@Body Map<String, Object> params, @Path("groupId") String groupId);

    @POST("rides/{id}/pause")
    Call<BaseModel> pauseRide(@Path("id") String rideId, @Body Map<String, Object> params);

    @POST("rides/{id}/restart")
    Call<BaseModel> restartRide(@Path("id") String rideId, @Body Map<String, Object> params);

    /**
     * Multipart like uploadAvatar, with the ride id in the path.
     */
    @Multipart
    @POST("rides/{id}/photo")
    Call<BaseModel> saveVehiclePhoto(@Path("id") String rideId, @PartMap Map<String, RequestBody> params);

    @POST("rides/feedback")
    Call<BaseModel> setFeedback(@Body Map<String, Object> params);

    @GET("wallet")
    Call<BaseModel> getUserWallet(@Query("lat") Double lat, @Query("lng") Double lng);

    @GET("memberships")
    Call<BaseModel> getMemberships(@Query("page") String page, @Query("limit") String limit);

    @GET("plans")
    Call<BaseModel> getUserPlans();

    /**
     * The coupon code itself is the path segment, URL-encoded, sent with an empty body.
     */
    @POST("coupons/{code}")
    Call<BaseModel> couponsCode(@Path("code") String code);

    // Problem reports, the map's vehicle actions, improvements after a ride, public fleets
    @GET("reports/categories")
    Call<BaseModel> reportProblemCategories(@Query("type") int reportType, @Query("vehicleType") Integer vehicleType);

    /**
     * reportProblemCategories above always sends type but drops vehicleType when it is null.
     * report itself is multipart, with one part per map entry.
     */
    @Multipart
    @POST("reports")
    Call<BaseModel> report(@PartMap Map<String, RequestBody> params);

    /**
     * ring and missing both take the vehicle id in the path plus a JSON body.
     */
    @POST("vehicles/{id}/ring")
    Call<BaseModel> ring(@Path("id") String id, @Body Map<String, Object> params);

    @POST("vehicles/{id}/missing")
    Call<BaseModel> missing(@Path("id") String id, @Body Map<String, Object> params);

    @GET("feedback/improvements")
    Call<BaseModel> feedbackImprovements();

    @GET("fleets/public")
    Call<BaseModel> getPublicFleets();

    // payments (PaymentViewModel) and saved cards
    @POST("wallet/balance")
    Call<BaseModel> buyBalance(@Body Map<String, Object> params);

    /**
     * The onetime and page variants post to their own paths; buyPlanOneTime takes only the plan id
     * and sends an empty body.
     */
    @POST("wallet/balance/onetime")
    Call<BaseModel> buyBalanceOneTime(@Body Map<String, Object> params);

    @POST("wallet/balance/page")
    Call<BaseModel> getMercadoCCVUrl4Balance(@Body Map<String, Object> params);

    @POST("memberships/{id}/buy")
    Call<BaseModel> buyPlan(@Path("id") String planId, @Body Map<String, Object> params);

    @POST("memberships/{id}/onetime")
    Call<BaseModel> buyPlanOneTime(@Path("id") String planId);

    @POST("memberships/{id}/page")
    Call<BaseModel> getMercadoCCVUrl4Plan(@Path("id") String planId, @Body Map<String, Object> params);

    /**
     * No body here either, so the PUT carries an empty one.
     */
    @PUT("users/reload")
    Call<BaseModel> changeReload();

    @PUT("payment-methods/{id}/default")
    Call<BaseModel> setDefaultPaymentMethod(@Path("id") String id);

    @DELETE("payment-methods/{id}")
    Call<BaseModel> deletePaymentMethod(@Path("id") String id);
}
