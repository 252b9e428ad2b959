/*
 * Declares the Retrofit service for the server's PHP endpoints. Each method builds a Call that the
 * caller runs with execute or enqueue, and the response is converted into the matching Callback
 * class. Every request carries the same three headers below, and form posts send their arguments
 * as url-encoded fields. The paths are relative, so they resolve against the base URL the Retrofit
 * instance was built with.
 */
package com.garnoro.poltekkes.api;

import com.garnoro.poltekkes.api.callbacks.CallbackAccount;
import com.garnoro.poltekkes.api.callbacks.CallbackBank;
import com.garnoro.poltekkes.api.callbacks.CallbackMahasiswa;
import com.garnoro.poltekkes.api.callbacks.CallbackPost;
import com.garnoro.poltekkes.api.callbacks.CallbackTransaksi;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface API {

    /**
     * Retrofit splits each header string at its first colon and trims the value, so the missing
     * space after the colon in AGENT makes no difference.
     */
    String AGENT = "User-Agent:BankSampah";
    /**
     * max-age=0 tells any HTTP cache to revalidate instead of serving a stored response.
     */
    String CACHE = "Cache-Control: max-age=0";
    String SECURITY = "Security:com.polkesyo.banksampah";

    @FormUrlEncoded
    @Headers({
            CACHE,
            AGENT,
            SECURITY
    })
    @POST("login.php")
    Call<CallbackAccount> get_login(
            @Field("username") String username,
            @Field("password") String password
    );

    @FormUrlEncoded
    @Headers({
            CACHE,
            AGENT,
            SECURITY
    })
    @POST("list_mhs.php")
    Call<CallbackMahasiswa> get_mahasiswa(
            @Field("token") String token
    );

    @FormUrlEncoded
    @Headers({
            CACHE,
            AGENT,
            SECURITY
    })
    @POST("ubah_password.php")
    Call<CallbackPost> change_password(
            @Field("token") String token,
            @Field("jenisUser") String jenisUser,
            @Field("password") String old_password,
            @Field("new_password") String new_password
    );

    @Headers({
            CACHE,
            AGENT,
            SECURITY
    })
    @Multipart
    @POST("post_menabung.php")
    Call<CallbackPost> uploadMultipleFilesDynamic(
            @PartMap() Map<String, RequestBody> partMap,
            @Part List<MultipartBody.Part> files
    );

    @FormUrlEncoded
    @Headers({
            CACHE,
            AGENT,
            SECURITY
    })
    @POST("list_transaksi.php")
    Call<CallbackTransaksi> get_transaksi(
            @Field("token") String token,
            @Field("level") String level,
            @Field("page") int page
    );

    @FormUrlEncoded
    @Headers({
            CACHE,
            AGENT,
            SECURITY
    })
    @POST("verify_transaksi.php")
    Call<CallbackPost> verifikasi_transaksi(
            @Field("token") String token,
            @Field("level") String level,
            @Field("nominal") String nominal,
            @Field("id") String id,
            @Field("status") String status
    );

    @GET("list_bank.php")
    @Headers({
            CACHE,
            AGENT,
            SECURITY
    })
    Call<CallbackBank> get_bank();

}
