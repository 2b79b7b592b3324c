package api;

import android.os.Handler;
import android.os.Looper;

import gsonconverter.GsonConverterFactory;
import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Calls to the device endpoints of the app's servers, made through Retrofit.
 */
public class DeviceApi {

    interface DeviceService {
        @FormUrlEncoded
        @POST
        @Headers({"username: API_USERNAME", "password: API_PASSWORD"})
        Call<String> deleteDevice(@Url String url, @Field("RegistrationId") String regId,
                                  @Field("DeviceEmail") String email);
    }

    /**
     * Posts the device's registration id and email to url; the callback gets the body as a String,
     * on the main thread.
     */
    public void deleteDevice(String url, String regId, String email, Callback callback) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HttpUrl.get(url).resolve("/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build();
        retrofit.create(DeviceService.class).deleteDevice(url, regId, email).enqueue(callback);
    }
}
