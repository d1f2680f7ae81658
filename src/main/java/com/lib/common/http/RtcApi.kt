/*
 * Exposes one shared RtcApi through instance, created when the nested holder is first loaded; its
 * service is obtained from HttpUtils for the RtcApiServer interface during construction.
 */
package com.lib.common.http

import com.galvito.app_baselib.http.HttpUtils
import com.galvito.rtcintercom.http.RtcApiServer

class RtcApi {


    companion object {
        //静态内部类单利
        class RtcApiHolder {
            companion object {
                var rtcApi = RtcApi()
            }
        }

        @JvmStatic
        val instance: RtcApi
            get() = RtcApiHolder.rtcApi


    }

    var service: RtcApiServer = initService()

    private fun initService(): RtcApiServer {
        return HttpUtils.ins().getApiServer(RtcApiServer::class.java) as RtcApiServer
    }
}
