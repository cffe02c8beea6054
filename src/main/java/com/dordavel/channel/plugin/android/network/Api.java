/*
 * Declares the plug-in's server calls as Retrofit methods that return observables of small
 * response wrappers. Boot sends no session header and answers with a JWT. The profile,
 * subscription, schema and translation calls pass a JWT as x-session, and the country list needs
 * none. Each nested class mirrors one response body's top-level fields.
 */
package com.dordavel.channel.plugin.android.network;

import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.Country;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.model.rest.ProfileBotSchema;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.retrofit2.http.Body;
import com.dordavel.retrofit2.http.GET;
import com.dordavel.retrofit2.http.Header;
import com.dordavel.retrofit2.http.PATCH;
import com.dordavel.retrofit2.http.POST;
import com.dordavel.retrofit2.http.PUT;
import com.dordavel.retrofit2.http.Query;
import com.dordavel.rx.Observable;

import java.util.List;
import java.util.Map;

/**
 * The plug-in's REST calls. Calls for the user carry its JWT in x-session.
 */
public interface Api {

    /**
     * Boot's answer, giving the session token together with the user, channel and plug-in look in
     * one response.
     */
    class BootBody {
        public String jwt;
        public User user;
        public Channel channel;
        public Plugin plugin;
    }

    class UserBody {
        public User user;
    }

    class CountriesBody {
        public List<Country> countries;
    }

    class SchemasBody {
        public List<ProfileBotSchema> schemas;
    }

    class TranslationBody {
        public String text;
    }

    @POST("front/boot")
    Observable<BootBody> boot(@Body Map<String, Object> body);

    /**
     * Sends the given map as the PATCH body; the answer wraps a user.
     */
    @PATCH("front/me/profile")
    Observable<UserBody> updateProfile(@Header("x-session") String jwt, @Body Map<String, Object> profile);

    @PUT("front/me/subscription")
    Observable<UserBody> updateSubscription(@Header("x-session") String jwt, @Body Map<String, Object> body);

    @GET("front/profile-bot-schemas")
    Observable<SchemasBody> getProfileBotSchemas(@Header("x-session") String jwt);

    @GET("front/countries")
    Observable<CountriesBody> getCountries();

    /**
     * Because this is a GET, its parameters go in the query string rather than a body; the answer
     * holds only the translated text.
     */
    @GET("front/translate")
    Observable<TranslationBody> translate(@Header("x-session") String jwt, @Query("chatId") String chatId,
                                          @Query("messageId") String messageId, @Query("language") String language);
}
