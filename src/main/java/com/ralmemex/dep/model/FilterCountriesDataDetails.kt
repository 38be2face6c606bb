package com.ralmemex.dep.model

/**
 * Holds four required lists (country, city, brand and property) together in one payload.
 */
data class FilterCountriesDataDetails(val country:ArrayList<CountryList>, val city:ArrayList<CityList>, val brand:ArrayList<BrandList>, val property:ArrayList<HotelList>)
