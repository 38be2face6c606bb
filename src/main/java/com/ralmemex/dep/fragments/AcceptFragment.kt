/*
 * Declares two file-private string constants, one holding the value "leadId".
 */
package com.ralmemex.dep.fragments

private const val ARG_PARAM1 = "leadId"
private const val ARG_PARAM2 = "param2"
