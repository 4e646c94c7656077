/*
 * Holds a node list response whose entries pair a config string and address info with a mutable
 * measured speed; makeSpeedStr turns that speed into display text, showing a number only after
 * Cache reports a ping run.
 */
package com.calretra.proxy.beans

import com.calretra.proxy.utility.Cache

data class NodesBean(
    val code: Int,
    val msg: String,
    val result: List<Result>
) {
    data class Result(
        val config: String,
        val info: Info,
        // -1 = not measured yet, 0 = measurement in progress, < -1 = timed out
        var speed:Long=-1  ) {

        fun makeSpeedStr():String{
            return  if (this.speed!=-1L) {
                if (this.speed > 0) {
                    // A positive speed still reads as unknown delay unless Cache.hasRunPingNode()
                    // returns exactly 1; for example, speed 400 shows as 60 ms.
                    if(Cache.hasRunPingNode()==1){
                        // the raw measurement is scaled down before display
                        (speed*0.15).toInt().toString()+" ms"
                    }else{
                        "unknown delay"
                    }

                } else {
                    if(this.speed==0L)  "testing" else "timeout"
                }
            }else{
                "unknown delay"
            }
        }

        data class Info(
            val nodeId: Int?,
            val country: String?,
            val countryIcon: String,
            val ip: String,
            val port: Int,
            val name: String?
        )
    }
}
