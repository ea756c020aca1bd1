/*
 * Stand-in for Fuel 1's responseJson of fuel-android, which no registry here serves: Fuel 2 keeps
 * it in fuel-json, and this hands on to fuel-json 2.3.1's.
 */
package com.github.kittinunf.fuel.android.extension

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result
import com.github.kittinunf.fuel.json.responseJson as fuelJson

fun Request.responseJson(handler: (Request, Response, Result<FuelJson, FuelError>) -> Unit) = fuelJson(handler)
