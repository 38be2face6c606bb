/*
 * Mutable data class of profile fields, all nullable strings, so any field may be absent or
 * reassigned after construction; generated equality compares all thirteen fields.
 */
package com.ralmemex.dep.model

data class ProfileDetails(

        var name:String?,
        var image:String?,
        var marriageStatus:String?,
        var gender:String?,
        var birthDate:String?,
        var weddingtDate:String?,
        var email:String?,
        var mobileNo:String?,
        var cityName:String?,
        var firstName:String?,
        var middelName:String?,
        var lastName:String?,
        var salutation:String?

)
