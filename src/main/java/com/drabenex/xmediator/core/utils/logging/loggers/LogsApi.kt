package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.infrastructure.dto.LogRequest
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/** Transport to the remote logging endpoint. */
interface LogsApi {
    @POST("logs")
    suspend fun send(@Body request: LogRequest)

    companion object {
        /** [baseUrl] is the endpoint's address, ending with '/'. */
        fun create(baseUrl: String): LogsApi = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(LogsApi::class.java)
    }
}
