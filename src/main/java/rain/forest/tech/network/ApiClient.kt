package rain.forest.tech.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {
    companion object {
        /**
         * The church server's address is the system property "church.server.url", set by whoever
         * starts the app.
         */
        fun getClient(): Retrofit {
            return Retrofit.Builder()
                .baseUrl(System.getProperty("church.server.url", "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
    }
}
