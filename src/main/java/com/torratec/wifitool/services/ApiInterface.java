/*
 * Declares the backend HTTP endpoints for Retrofit, whose create method generates an
 * implementation; each method returns a Call that runs only when executed or enqueued. There are
 * two request styles. The v1 paths pass apikey, plus auth and consumerAccountId where present, as
 * URL query parameters and send JSON bodies converted by Gson. The other paths send apikey and
 * authtoken, and usually institutionid and facilityid, as request headers, with form fields or
 * query parameters. Relative paths resolve against the client's base URL.
 */
package com.torratec.wifitool.services;

import com.torratec.wifitool.modelRequests.RequestLogin;
import com.torratec.wifitool.modelRequests.RequestsTempo;
import com.torratec.wifitool.modelRequests.RequestsWifi;
import com.torratec.wifitool.models.AllBeaconDescriptionListModel;
import com.torratec.wifitool.models.BeaconDescriptionForEditModel;
import com.torratec.wifitool.models.CommonResponse;
import com.torratec.wifitool.models.FacilityList;
import com.torratec.wifitool.models.GetLocationId;
import com.torratec.wifitool.models.Login;
import com.torratec.wifitool.models.RoomDetails;
import com.torratec.wifitool.models.RoomIdentifierListModel;
import com.torratec.wifitool.models.RoomTypeFacilityListModel;
import com.torratec.wifitool.models.SubRoomTypeListModel;
import com.torratec.wifitool.models.Tempos;
import com.torratec.wifitool.models.UpdateBeaconModel;
import com.torratec.wifitool.models.ValidationBeaconModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * The API key is a query parameter and Content-Type is set per call; Gson serializes the
     * RequestLogin object into the JSON body.
     */
    @POST("v1/login")
    Call<Login> getLogin(@Query("apikey") String apikey, @Header("Content-Type") String contentType, @Body RequestLogin LoginObject);

    @FormUrlEncoded
    @POST("get_facilities_list")
    Call<FacilityList> getFacilities(@Header("apikey") String apiKey,@Header("authtoken") String token, @Field("institution_id") String institution_id);

    /**
     * The record id is the only form field; institution and facility ids travel as headers.
     */
    @FormUrlEncoded
    @POST("get_beacon_description_for_edit")
    Call<BeaconDescriptionForEditModel> getBeaconDescriptionForEdit(@Header("apikey") String apiKey, @Header("authtoken") String token, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid, @Field("id") String id);

    /**
     * validate_beacon and action_beacon take identical headers and fields and share a response
     * model; only the path differs.
     */
    @FormUrlEncoded
    @POST("validate_beacon")
    Call<ValidationBeaconModel> getValidationBeacon(@Header("apikey") String apiKey, @Header("authtoken") String token, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid, @Field("v_beacon_id") String v_beacon_id, @Field("v_beacon_dser") String v_beacon_dser);

    @FormUrlEncoded
    @POST("action_beacon")
    Call<ValidationBeaconModel> actionBeacon(@Header("apikey") String apiKey, @Header("authtoken") String token, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid, @Field("v_beacon_id") String v_beacon_id, @Field("v_beacon_dser") String v_beacon_dser);

    /**
     * A GET carries no body, so only headers are sent; note the path is get_all_beacon_list, not a
     * room path.
     */
    @GET("get_all_beacon_list")
    Call<RoomDetails> getRoomDetails(@Header("apikey") String apiKey, @Header("authtoken") String token, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid);

    @GET("get_room_type_facility")
    Call<RoomTypeFacilityListModel> getRoomTypeFacility(@Header("apikey") String apiKey, @Header("authtoken") String token, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid);

    /**
     * floor_id is sent as a form field alongside the usual four headers.
     */
    @FormUrlEncoded
    @POST("get_room_identifier")
    Call<RoomIdentifierListModel> getRoomIdentifier(@Header("apikey") String apiKey, @Header("authtoken") String token, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid, @Field("floor_id") String floor_id);

    @GET("get_all_beacon_description")
    Call<AllBeaconDescriptionListModel> getAllBeaconDescription(@Header("apikey") String apiKey, @Header("authtoken") String token, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid);

    @FormUrlEncoded
    @POST("update_beacon")
    Call<UpdateBeaconModel> updateBeacon(@Header("apikey") String apiKey, @Header("authtoken") String token, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid, @Field("v_action") String v_action, @Field("v_description") String v_description, @Field("v_floor_id") String v_floor_id, @Field("v_identifier") String v_identifier, @Field("v_x") String v_x, @Field("v_y") String v_y, @Field("v_room_id") String v_room_id, @Field("v_subroom_id") String v_subroom_id, @Field("v_beacon_dser") String v_beacon_dser, @Field("v_beacon_id_del") String v_beacon_id_del, @Field("ebeaconid") String ebeaconid, @Field("action") String action);

    /**
     * Sends only the action and the id to delete, answered with the generic CommonResponse model.
     */
    @FormUrlEncoded
    @POST("remove_beacon")
    Call<CommonResponse> removeBeaconAPI(@Header("apikey") String apiKey, @Header("authtoken") String token, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid, @Field("v_action") String v_action, @Field("v_beacon_id_del") String v_beacon_id_del);

    /**
     * A GET cannot carry form fields, so v_room_id is appended to the URL as a query parameter.
     */
    @GET("get_subroom_type")
    Call<SubRoomTypeListModel> getSubRoomTypes(@Header("apikey") String apiKey,@Header("authtoken") String token,  @Header("institutionid") String institutionid,  @Header("facilityid") String facilityid, @Query("v_room_id") String v_room_id );


    /**
     * consumerAccountId is an int, so Retrofit writes its decimal text into the query string, e.g.
     * 42 becomes consumerAccountId=42.
     */
    @POST("v1/tempos")
    Call<Tempos> tempoAPI(@Header("Content-Type") String contentType, @Query("apikey") String apikey,
                          @Query("auth") String auth, @Query("consumerAccountId") int consumerAccountId, @Body RequestsTempo TempoObject);

    @POST("v1/locations/{locationID}/wifi")
    Call<CommonResponse> createUpdateWiFiAPI(@Header("Content-Type") String contentType, @Path("locationID") int locationID, @Query("apikey") String apikey , @Query("auth") String auth, @Query("consumerAccountId") int consumerAccountId, @Body RequestsWifi wifi);

    /**
     * The email fills the {by-email} path segment after URL-encoding; the request has no body even
     * though a Content-Type header is passed.
     */
    @GET("v1/locations/by-email/{by-email}")
    Call<GetLocationId> getLocationAPI(@Header("Content-Type") String contentType,@Path("by-email") String byEmail, @Query("apikey") String apikey , @Query("auth") String auth);
}
