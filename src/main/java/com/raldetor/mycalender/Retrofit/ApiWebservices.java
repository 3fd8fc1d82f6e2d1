/*
 * Declares the app's HTTP calls as a Retrofit service. Each method maps to a server script path
 * relative to the Retrofit base URL and returns a Call, which does nothing until the caller
 * executes or enqueues it; the reply is then parsed into the named model. Most POST calls are
 * form-encoded, so each @Field argument becomes a name=value pair in the request body. Most calls
 * with fixed fields send the user's P_UID and P_TOKEN pair. Login, registration, password reset,
 * mobile validation, the version check and the time request send neither.
 */
package com.raldetor.mycalender.Retrofit;

import com.raldetor.mycalender.Model.AppointmentModelRes;
import com.raldetor.mycalender.Model.AsistantModelRes;
import com.raldetor.mycalender.Model.CommonSpaceModel;
import com.raldetor.mycalender.Model.CommonSucessModel;
import com.raldetor.mycalender.Model.DashboardDataModelRes;
import com.raldetor.mycalender.Model.DayTimeApiModel;
import com.raldetor.mycalender.Model.EventModelRes;
import com.raldetor.mycalender.Model.ForgetPasswordModel;
import com.raldetor.mycalender.Model.LoginModelRes;
import com.raldetor.mycalender.Model.PlanListModel;
import com.raldetor.mycalender.Model.ProfileModelRes;
import com.raldetor.mycalender.Model.TypeModelRes;
import com.raldetor.mycalender.Model.VersionModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ApiWebservices {

    /**
     * A plain GET with no parameters; the reply is parsed into VersionModel.
     */
    @GET("versioncheck.php")
    Call<VersionModel> getVersionRes();


    /**
     * The mobile number and password go under the short form names PUNM and PCPW. The reply uses
     * LoginModelRes, the same model as registration.
     */
    @FormUrlEncoded
    @POST("app_user_login.php")
    Call<LoginModelRes> getLoginRes(@Field("PUNM") String mobile,
                          @Field("PCPW") String password);

    /**
     * Registration replies with LoginModelRes, so the caller reads its result the same way as a
     * login.
     */
    @FormUrlEncoded
    @POST("app_create_user.php")
    Call<LoginModelRes> getRegisterRes(@Field("P_FNAME") String P_FNAME,
                                @Field("P_EMAIL") String P_EMAIL,
                                @Field("P_MOBILE") String P_MOBILE,
                                @Field("P_PASSWORD") String P_PASSWORD);


    @FormUrlEncoded
    @POST("app_get_dashboard.php")
    Call<DashboardDataModelRes> getDashboardRes(@Field("P_UID") String P_UID,
                                                @Field("P_TOKEN") String P_TOKEN);


    @FormUrlEncoded
    @POST("app_get_profile.php")
    Call<ProfileModelRes> getProfileRes(@Field("P_UID") String P_UID,
                                              @Field("P_TOKEN") String P_TOKEN);

    @FormUrlEncoded
    @POST("app_get_plan_list.php")
    Call<PlanListModel> getPlanListRes(@Field("P_UID") String P_UID,
                                        @Field("P_TOKEN") String P_TOKEN);


    /**
     * P_ALLUID is sent beside the user id and token. Only this call and the reminder list take it.
     */
    @FormUrlEncoded
    @POST("app_get_activity.php")
    Call<AppointmentModelRes> getAppointmentRes(@Field("P_UID") String P_UID,
                                        @Field("P_TOKEN") String P_TOKEN,
                                        @Field("P_ALLUID") String P_ALLUID);

    @FormUrlEncoded
    @POST("app_get_secretary.php")
    Call<AsistantModelRes> getAssistantListRes(@Field("P_UID") String P_UID,
                                                @Field("P_TOKEN") String P_TOKEN);

    @FormUrlEncoded
    @POST("app_get_reminder.php")
    Call<EventModelRes> getEventListRes(@Field("P_UID") String P_UID,
                                        @Field("P_TOKEN") String P_TOKEN,
                                        @Field("P_ALLUID") String P_ALLUID);


    /**
     * Takes only the mobile number, with no user id or token.
     */
    @FormUrlEncoded
    @POST("app_get_forget_password.php")
    Call<ForgetPasswordModel> getForgetRes(@Field("P_MOBILE") String P_MOBILE);

    @FormUrlEncoded
    @POST("app_create_secretary.php")
    Call<CommonSucessModel> getCreateSecrRes(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("app_create_reminder.php")
    Call<CommonSucessModel> getEventAddRes(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("app_update_secretary.php")
    Call<CommonSucessModel> getUpdateSecrRes(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("app_update_user.php")
    Call<CommonSucessModel> getUpdateRes(@FieldMap Map<String, String> fields);



    /**
     * P_LINEID picks the row to delete. The assistant, reminder and activity deletes all use this
     * three-field shape.
     */
    @FormUrlEncoded
    @POST("app_delete_secretary.php")
    Call<CommonSucessModel> getDeleteAssRes(@Field("P_UID") String P_UID,
                                              @Field("P_TOKEN") String P_TOKEN,
                                              @Field("P_LINEID") String P_LINEID);

    @FormUrlEncoded
    @POST("app_delete_reminder.php")
    Call<CommonSucessModel> getDeleteEventRes(@Field("P_UID") String P_UID,
                                            @Field("P_TOKEN") String P_TOKEN,
                                            @Field("P_LINEID") String P_LINEID);

    /**
     * P_PRODUCT_ARRAY is one string field, so the caller must encode the whole list into it before
     * the call. P_FLAG is passed through as given.
     */
    @FormUrlEncoded
    @POST("app_create_activity_2_1.php")
    Call<CommonSucessModel> getCreateUpdateRes(@Field("P_UID") String P_UID,
                                              @Field("P_TOKEN") String P_TOKEN,
                                               @Field("P_FLAG") String P_FLAG,
                                               @Field("P_PRODUCT_ARRAY") String  P_PRODUCT_ARRAY);

    @FormUrlEncoded
    @POST("app_delete_activity.php")
    Call<CommonSucessModel> getDeleteAPTRes(@Field("P_UID") String P_UID,
                                                @Field("P_TOKEN") String P_TOKEN,
                                                @Field("P_LINEID") String P_LINEID);

    /**
     * The reply is CommonSpaceModel, not the common success model used by the other single-purpose
     * calls.
     */
    @FormUrlEncoded
    @POST("app_validate_user.php")
    Call<CommonSpaceModel> getMobileValidateRes(@Field("P_MOBILE") String P_MOBILE);

    /**
     * Sends P_PASSWORD and P_OLDPASSWORD together, along with the user id and token.
     */
    @FormUrlEncoded
    @POST("app_change_password.php")
    Call<CommonSucessModel> getChangepasswordLoginRes(@Field("P_UID") String P_UID,
                                                      @Field("P_TOKEN") String P_TOKEN,
                                                      @Field("P_PASSWORD") String P_PASSWORD,
                                                      @Field("P_OLDPASSWORD") String P_OLDPASSWORD);

    @FormUrlEncoded
    @POST("app_get_type.php")
    Call<TypeModelRes> getTypeListRes(@Field("P_UID") String P_UID,
                                        @Field("P_TOKEN") String P_TOKEN);


    @FormUrlEncoded
    @POST("app_create_plan.php")
    Call<CommonSucessModel> getPlanPaymentTestModelRes(@FieldMap Map<String, String> fields);

    @POST("/json")
    Call<DayTimeApiModel> getTimeRes(@QueryMap Map<String, String> params);

}
