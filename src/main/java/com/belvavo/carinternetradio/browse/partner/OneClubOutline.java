/*
 * Holds one station of this partner as an audio outline, plus the stream list, genres and
 * description that CompleteStation exposes. Stations come either from the five-value constructor
 * or from fromXML. fromXML walks a Station element's children, matches their names against
 * OneClubStation's tags without regard to case, and fills the inherited outline fields, the genre
 * list and one AudioStream per accepted stream. While reading streams it also tracks the highest
 * bitrate and gathers every accepted format, which it stores in the inherited formats array once
 * the walk ends.
 */
package com.belvavo.carinternetradio.browse.partner;

import com.belvavo.carinternetradio.browse.bean.info.AudioStream;
import com.belvavo.carinternetradio.browse.opml.AudioOutline;
import com.belvavo.carinternetradio.constant.FormatType;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OneClubOutline extends AudioOutline implements CompleteStation {

    /**
     * Filled by fromXML; a stream is added only if it ended up with formats set.
     */
    protected List<AudioStream> audioStreams = new LinkedList<AudioStream>();

    protected String description;

    /**
     * Genre texts in document order; fromXML appends without clearing, so a second call adds to
     * the first call's list.
     */
    protected List<String> genres = new LinkedList<String>();

    @Override
    public List<String> getGenres() {
        return genres;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<AudioStream> getStreams() {
        return audioStreams;
    }

    public OneClubOutline() {
        super();
    }

    public OneClubOutline(String name, String url, String stationId, String desc, String logo) {
        this();
        // Values are stored as given: unlike fromXML, the station id gets no "s" prefix, and the
        // description goes into subtext, leaving description null.
        this.subtext = desc;
        this.image = logo;
        this.guideId = stationId;
        this.text = name;
        this.url = url;
    }

    @Override
    public void fromXML(Node stationNode) {
        // Only url, bitrate and reliability are reset here; text, subtext, image, description,
        // genres and streams keep earlier values unless the node overrides them. Starting at -1
        // makes any parsed bitrate, even 0, the new maximum.
        url = null;
        bitrate = -1;
        reliability = -1;

        /**
         * override super formats; only formats other than AAC and UNKNOWN
         * are stored
         */
        List<FormatType> formatList = new LinkedList<FormatType>();

        NodeList nodeList = stationNode.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node childNode = nodeList.item(i);
            String childNodeName = childNode.getNodeName();
            // Elements with no child, such as empty ones, are skipped, and only the first child's
            // value is read, so an element's text must be its first child.
            if (childNode.getFirstChild() != null) {
                if (OneClubStation.ONE_CLUB_STATION_ID_TAG.equalsIgnoreCase(childNodeName)) {
                    // The id is prefixed with "s": StationId 1234 becomes guideId "s1234".
                    guideId = "s" + childNode.getFirstChild().getNodeValue();
                } else if (OneClubStation.ONE_CLUB_DESCRIPTION_TAG.equalsIgnoreCase(childNodeName)) {
                    this.description = childNode.getFirstChild().getNodeValue();
                } else if (OneClubStation.ONE_CLUB_SLOGAN_TAG.equalsIgnoreCase(childNodeName)) {
                    this.subtext = childNode.getFirstChild().getNodeValue();
                } else if (OneClubStation.ONE_CLUB_NAME_TAG.equalsIgnoreCase(childNodeName)) {
                    this.text = childNode.getFirstChild().getNodeValue();
                    System.out.println(text);
                } else if (OneClubStation.ONE_CLUB_URL_TAG.equalsIgnoreCase(childNodeName)) {
                    this.url = childNode.getFirstChild().getNodeValue();
                } else if (OneClubStation.ONE_CLUB_SLOGAN_TAG.equalsIgnoreCase(childNodeName)) {
                    this.subtext = childNode.getFirstChild().getNodeValue();
                } else if (OneClubStation.ONE_CLUB_LOGOS_TAG.equalsIgnoreCase(childNodeName)) {
                    // Within Logos, every Logo's LogoUrl is visited in order and each overwrites
                    // image, so the last non-empty one wins.
                    NodeList logosChilds = childNode.getChildNodes();
                    for (int j = 0; j < logosChilds.getLength(); j++) {
                        if (logosChilds.item(j).getNodeName().equalsIgnoreCase(OneClubStation.ONE_CLUB_LOGO_TAG)) {
                            NodeList logoChilds = logosChilds.item(j).getChildNodes();
                            for (int k = 0; k < logoChilds.getLength(); k++) {
                                Node logoChild = logoChilds.item(k);
                                if (logoChild.getFirstChild() != null &&
                                        logoChild.getNodeType() == Node.ELEMENT_NODE &&
                                        logoChilds.item(k).getNodeName()
                                                .equalsIgnoreCase(OneClubStation.ONE_CLUB_LOGO_URL_TAG)) {
                                    this.image = logoChild.getFirstChild().getNodeValue();
                                }
                            }
                        }
                    }
                } else if (childNodeName.equalsIgnoreCase(OneClubStation.ONE_CLUB_GENRES_TAG)) {
                    NodeList genreNodeList = childNode.getChildNodes();
                    for (int j = 0; j < genreNodeList.getLength(); j++) {
                        if (genreNodeList.item(j).getFirstChild() != null &&
                                genreNodeList.item(j).getNodeName().equalsIgnoreCase(OneClubStation.ONE_CLUB_GENRE_TAG)) {
                            // Genres are appended in document order, and repeats are kept; empty
                            // ones are skipped.
                            genres.add(genreNodeList.item(j).getFirstChild().getNodeValue());
                        }
                    }
                } else if (childNodeName.equalsIgnoreCase(OneClubStation.ONE_CLUB_STREAMS_TAG)) {
                    NodeList streamsNodeList = childNode.getChildNodes();
                    for (int j = 0; j < streamsNodeList.getLength(); j++) {
                        Node streams = streamsNodeList.item(j);
                        if (streams.getNodeName().equalsIgnoreCase(OneClubStation.ONE_CLUB_STREAM_TAG)) {
                            NodeList streamNodeList = streams.getChildNodes();
                            // A fresh stream is made per Stream element; its MediaType, BitRate
                            // and StreamUrl children may come in any order.
                            AudioStream audioStream = new AudioStream();
                            for (int k = 0; k < streamNodeList.getLength(); k++) {
                                Node stream = streamNodeList.item(k);

                                if (stream.getFirstChild() != null) {
                                    if (stream.getNodeName()
                                            .equalsIgnoreCase(OneClubStation.ONE_CLUB_STREAM_TYPE_TAG)) {
                                        try {
                                            FormatType[] formats = new FormatType[1];
                                            formats[0] = FormatType.getFormatType(stream.getFirstChild()
                                                    .getNodeValue());
                                            /** skip AAC and UNKNOWN formats */
                                            if (formats[0] != FormatType.AAC && formats[0] != FormatType.UNKNOWN) {
                                                // An accepted type is recorded both on this stream
                                                // and in the station-wide list; a stream with two
                                                // accepted MediaType children keeps the last one on
                                                // itself but adds both to the list.
                                                formatList.add(formats[0]);
                                                /** set formats [] on the audio stream */
                                                audioStream.setFormats(formats);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (stream.getNodeName()
                                            .equalsIgnoreCase(OneClubStation.ONE_CLUB_STREAM_RATE_TAG)) {
                                        try {
                                            /** set the audio stream bitrate */
                                            audioStream.setBitrate(Integer
                                                    .parseInt(stream.getFirstChild().getNodeValue()));
                                            // The station bitrate is the highest over every parsed
                                            // BitRate, including streams later dropped for lacking
                                            // a format: streams at 64 and 128 give 128.
                                            if (audioStream.getBitrate() > this.bitrate) {
                                                this.bitrate = audioStream.getBitrate();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (stream.getNodeName()
                                            .equalsIgnoreCase(OneClubStation.ONE_CLUB_STREAM_URL_TAG)) {
                                        /** set the audio stream URL */
                                        audioStream.setUrl(stream.getFirstChild().getNodeValue());
                                    }
                                }
                            }

                            if (this.audioStreams != null) {
                                // Streams are kept only when getFormats returns non-null, and this
                                // method sets formats only for accepted MediaType values.
                                if (audioStream != null && audioStream.getFormats() != null) {
                                    this.audioStreams.add(audioStream);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The station's formats list every accepted type in the order met, one entry per accepted
        // MediaType, so repeats are kept; with none accepted, the array is empty.
        this.formats = new FormatType[formatList.size()];
        formatList.toArray(formats);
    }
    /**
     * Overwrites the station bitrate directly; a later fromXML call resets it to -1.
     */
    public void setBitrate(int bitRate) {
        this.bitrate = bitRate;
    }
}
