/*
 * Checks that PathJSONParser turns a directions response into lists of points, one list per route,
 * each point holding "lat" and "lng" strings. It also checks that every step of every leg adds to
 * one path in order, and that a response with no routes gives an empty list.
 */
package com.ralvaro.limerr.utils

import com.ralvaro.limerr.AppTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class PathJSONParserTest : AppTest() {

    @Test
    fun decodesTheStepsPolylinesOfARoute() {
        val json = JSONObject("""{"routes":[{"legs":[{"steps":[
            {"polyline":{"points":"_p~iF~ps|U_ulLnnqC_mqNvxq`@"}},
            {"polyline":{"points":"_p~iF~ps|U"}}]}]}]}""")
        val route = PathJSONParser().parse(json).single()
        // The expected list has four points: three from the first step, then the second step's
        // single point. That point is kept even though it repeats the first one.
        assertEquals(listOf("38.5" to "-120.2", "40.7" to "-120.95", "43.252" to "-126.453", "38.5" to "-120.2"),
            route.map { it["lat"] to it["lng"] })
        // A route's legs make one path.
        val legs = JSONObject("""{"routes":[{"legs":[{"steps":[{"polyline":{"points":"_p~iF~ps|U"}}]},
            {"steps":[{"polyline":{"points":"_ulLnnqC"}}]}]}]}""")
        assertEquals(listOf("38.5" to "-120.2", "2.2" to "-0.75"), PathJSONParser().parse(legs).single().map { it["lat"] to it["lng"] })
        // Directions without routes give no path.
        assertEquals(0, PathJSONParser().parse(JSONObject("""{"status":"ZERO_RESULTS"}""")).size)
    }
}
