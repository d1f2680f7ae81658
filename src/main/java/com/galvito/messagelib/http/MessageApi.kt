/*
 * Sends the message module's HTTP requests through a singleton MessageServer Retrofit service.
 * Every method fills a fresh HashMap with its arguments under fixed key names, then passes the map
 * through appendTimestamp and getRequestBody. It returns the matching MessageServer call as an
 * RxJava Observable of ResultBody, without subscribing to it. Callers get the shared instance from
 * getInstance or instance.
 */
package com.galvito.messagelib.http

import com.galvito.app_baselib.http.BaseHttpModel
import com.galvito.app_baselib.http.HttpUtils
import com.galvito.app_baselib.http.ResultBody
import com.galvito.messagelib.entity.MessageInfoEntity
import com.lib.common.entity.CodeValueEntity

import io.reactivex.Observable

import java.util.HashMap

class MessageApi : BaseHttpModel() {
    /**
     * Built once, when the instance is constructed. The cast throws if getApiServer returns
     * anything other than a MessageServer.
     */
    private var service = initService()

    private fun initService(): MessageServer {
        return HttpUtils.ins()
                .getApiServer(MessageServer::class.java) as MessageServer
    }

    fun getMessageInfos(roomId : String,informationType : String,startTime:Long, endTime : Long,
                        pageNum : Int,pageSize :Int): Observable<ResultBody<MessageInfoEntity>> {
        val map =
            HashMap<String, Any?>()
        map["roomId"] = roomId
        map["informationType"] = informationType
        // A start time of 0 or less, such as 0, is sent as an empty string instead of a number.
        // The end time on the next line follows the same rule.
        map["startTime"] = if (startTime <= 0) "" else startTime
        map["endTime"] = if (endTime <= 0) "" else endTime
        map["pageNum"] = pageNum
        map["pageSize"] = pageSize
        return service.getMessageInfos(getRequestBody(appendTimestamp(map)))
    }

    fun uptVisitRecord(uuid : String,visitRecordId:String, status: Int,refuseMsg : String): Observable<ResultBody<Any>> {
        val map =
            HashMap<String, Any?>()
        map["uuid"] = uuid
        map["visitRecordId"] = visitRecordId
        map["status"] = status
        map["refuseMsg"] = refuseMsg
        return service.uptVisitRecord(getRequestBody(appendTimestamp(map)))
    }

    fun updinformationParam(msgId : String,isStatus:Int): Observable<ResultBody<Any>> {
        val map =
            HashMap<String, Any?>()
        map["msgId"] = msgId
        map["isStatus"] = isStatus
        return service.updinformationParam(getRequestBody(appendTimestamp(map)))
    }

    /**
     * operationType goes into the body as an Int and is not checked here.
     */
    fun houseCertificationAudit(informationId : String,businessCode:String, operationType: Int): Observable<ResultBody<Any>> {
        val map =
            HashMap<String, Any?>()
        map["informationId"] = informationId
        map["businessCode"] = businessCode
        map["operationType"] = operationType
        return service.houseCertificationAudit(getRequestBody(appendTimestamp(map)))
    }

    fun deleteAPPInformation(msgId : String): Observable<ResultBody<Any>> {
        val map =
            HashMap<String, Any?>()
        map["msgId"] = msgId
        return service.deleteAPPInformation(getRequestBody(appendTimestamp(map)))
    }

    /**
     * Posts to the queryCodevalue endpoint, sending the argument under the key "typecode".
     */
    fun getVisitorCause(typecode : String): Observable<ResultBody<List<CodeValueEntity>>> {
        val map =
            HashMap<String, Any?>()
        map["typecode"] = typecode
        return service.queryCodevalue(getRequestBody(appendTimestamp(map)))
    }

    companion object {
        /**
         * The nested companion creates roomApi the first time the holder is used. roomApi is a
         * var, so assigning it changes what getInstance returns everywhere.
         */
        class MessageApiHolder {
            companion object {
                var roomApi = MessageApi()
            }
        }

        @get:JvmName("instanceValue")
        val instance: MessageApi get() = getInstance()

        @JvmStatic
        fun getInstance(): MessageApi {
            return MessageApiHolder.roomApi
        }
    }
}
