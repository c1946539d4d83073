/*
 * Holds one pay-per-view rental right read by Gson from JSON keys id, content_id,
 * rental_start_date and rental_stop_date. The dates stay as raw strings and are parsed into Date
 * objects on each getter call, using the shared format from DateUtils. PpvRentalRightBody wraps
 * one page of such rights together with the total page count.
 */
package com.talbeza.android.sh_onepiece.common;

import com.talbeza.android.util.DateUtils;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PpvRentalRight {
    @SerializedName("id")
    public final int rightId;
    @SerializedName("content_id")
    public final String contentId;
    @SerializedName("rental_start_date")
    public final String rentalStartDate;
    @SerializedName("rental_stop_date")
    public final String rentalStopDate;

    public static final SimpleDateFormat dateFormat = DateUtils.dateFormat;

    public int getRightId() {
        return rightId;
    }

    public String getContentId() {
        return contentId;
    }

    public Date getRentalStartDate() {
        // Returns null both for a missing string and for one the shared format cannot parse; the
        // parse error is only printed, so callers must handle null.
        if(rentalStartDate == null) return null;
        Date rentalStartDate = null;
        try {
            rentalStartDate = dateFormat.parse(this.rentalStartDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return rentalStartDate;
    }

    public Date getRentalStopDate() {
        // Same rule as getRentalStartDate: null for a missing or unparsable stop date.
        if(rentalStopDate == null) return null;
        Date rentalStopDate = null;
        try {
            rentalStopDate = dateFormat.parse(this.rentalStopDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return rentalStopDate;
    }

    public PpvRentalRight(int id, String contentId, String contentName, String rentalStartDate, String rentalStopDate, int flags) {
        this.rightId = id;
        this.contentId = contentId;
        this.rentalStartDate = rentalStartDate;
        this.rentalStopDate = rentalStopDate;
    }

    public class PpvRentalRightBody {
        @SerializedName("total_pages")
        public int totalPages;
        @SerializedName("ppv_rental_rights")
        public List<PpvRentalRight> ppvRentalRights;

        public int getTotalPages() {
            return totalPages;
        }

        public List<PpvRentalRight> getPpvRentalRights() {
            if(ppvRentalRights == null) return null;
            // Callers get a new ArrayList, so adding or removing entries does not change the
            // parsed list; a missing list stays null rather than empty.
            return new ArrayList<>(ppvRentalRights);
        }
    }
}
