/*
 * Declares an empty class that has no fields or methods.
 */
package com.talbeza.android.sh_onepiece.preference;

public class InquiryConfig
{
}
