package com.talbeza.android.sh_onepiece.series;

import com.talbeza.android.sh_onepiece.common.WorksInfo;

import java.util.Comparator;

public class SeriesEpisodeFragment$5 implements Comparator<WorksInfo.EpisodeData> {

    SeriesEpisodeFragment fragment;

    @Override
    public int compare(WorksInfo.EpisodeData lhs, WorksInfo.EpisodeData rhs) {
        // Newest first puts higher episode numbers first; the subtraction assumes the difference
        // fits in an int.
        if(fragment.isDescending() == true){
            return rhs.getEpisodeNumber() - lhs.getEpisodeNumber();
        }
        return lhs.getEpisodeNumber() - rhs.getEpisodeNumber();
    }

}
