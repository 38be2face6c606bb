/*
 * Describes one property: identifiers, name, address, description, images, phone, email, website
 * and country.
 */
package com.ralmemex.dep.model

import java.util.ArrayList

/**
 * Every field, including the image list, is nullable, so callers must null-check before use.
 */
data class HotelsWithSameBenefitData(val property_id: String?, val property_sf_id: String?, val property_name: String?,
                                     val property_address: String?, val property_desc: String?, val image: ArrayList<String>?,
                                     val property_phone1: String?, val property_email: String?, val property_website_link: String?,
                                     val country_name: String?)
