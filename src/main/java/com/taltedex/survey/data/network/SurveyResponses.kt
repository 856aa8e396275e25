/*
 * kotlinx.serialization reply models for survey components, translated text per language, and
 * tracking data whose id may be null.
 */
package com.taltedex.survey.data.network

import kotlinx.serialization.Serializable

@Serializable
data class ComponentResponse(val id: String, val type: String)

@Serializable
data class TranslatableTextResponse(val language: String, val text: String)

@Serializable
data class TrackingResponse(val id: String?)
