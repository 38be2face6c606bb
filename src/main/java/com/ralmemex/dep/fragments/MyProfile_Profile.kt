/*
 * Integer codes; the permission codes 200 and 300 stay apart from the 0–2 range.
 */
package com.ralmemex.dep.fragments

const val TAKE_PIC_REQUEST_CODE = 0
const val CHOOSE_PIC_REQUEST_CODE = 1
const val MEDIA_TYPE_IMAGE = 2

const val PERMISSIONS_REQUEST_CAMERA = 200
const val PERMISSIONS_REQUEST_GALLERY = 300
