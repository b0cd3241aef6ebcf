package com.belvavo.carinternetradio.browse.partner;

import com.belvavo.carinternetradio.browse.bean.info.AudioStream;

import java.util.List;

/**
 * An outline that also carries streams, genres and a description. PartnerStation copies the
 * description only from outlines of this type.
 */
public interface CompleteStation {

    List<AudioStream> getStreams();
      /**
     *
     * @return the genres list
     */
    List<String> getGenres();

    /**
     *
     * @return the station description
     */
    String getDescription();


}
