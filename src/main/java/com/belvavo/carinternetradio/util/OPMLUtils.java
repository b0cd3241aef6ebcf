/*
 * Turns OPML XML text into Response objects through a DOM parse and maps each outline element to a
 * typed Outline subclass. Small converters read element or attribute text as integers, floats,
 * dates, booleans and format lists, all yielding null or a default when the text is missing or
 * unparsable. Higher-level helpers fetch describe and preset pages through HTTPUtils and parse
 * them. Recommended stations are ordered by guide id so that previous and next lookups can wrap
 * around.
 */
package com.belvavo.carinternetradio.util;

import com.belvavo.carinternetradio.browse.opml.AudioOutline;
import com.belvavo.carinternetradio.browse.opml.LinkOutline;
import com.belvavo.carinternetradio.browse.opml.ObjectOutline;
import com.belvavo.carinternetradio.browse.opml.Outline;
import com.belvavo.carinternetradio.browse.opml.Response;
import com.belvavo.carinternetradio.browse.opml.TextOutline;
import com.belvavo.carinternetradio.browse.partner.AccuRadioOutline;
import com.belvavo.carinternetradio.constant.FormatType;
import com.belvavo.carinternetradio.constant.MethodType;
import com.belvavo.carinternetradio.constant.OutlineType;
import com.belvavo.carinternetradio.storage.StationRecord;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OPMLUtils
{
  public static String ELEMENT_OPML = "opml";
  
  public static Response parseResponse(String xmlInput, MethodType type)
  {
    Response response = null;
    // Blank input, any parse exception and a root element other than opml (any case) all yield
    // null rather than an exception.
    if (!StringUtils.isNotBlank(xmlInput))
    {
      response = null;
    }
    else
    {
      try
      {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try
        {
          dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
          dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException e)
        {
          // Features not supported by this parser
        }
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(xmlInput));
        Document doc = db.parse(is);
        // Normalizing merges adjacent text nodes, so getTextContent's first-child read sees the
        // whole text of an element.
        doc.getDocumentElement().normalize();
        Element root = doc.getDocumentElement();
        if (ELEMENT_OPML.equalsIgnoreCase(root.getNodeName()))
        {
          response = new Response(type);
          response.fromXML(root);
        }
      }
      catch (Exception e)
      {
        response = null;
        e.printStackTrace();
      }
    }
    return response;
  }
  
  public static Outline parseOutline(Node item)
  {
    // Returns null for anything other than an outline element. An outline without a type attribute
    // is treated as text.
    if ((item == null) || (!"outline".equalsIgnoreCase(item.getNodeName()))) {
      return null;
    }
    Node typeNode = item.getAttributes().getNamedItem("type");
    Outline outline = null;
    if (typeNode == null)
    {
      outline = new TextOutline();
    }
    else
    {
      OutlineType type = OutlineType.getOutlineType(getTextContent(typeNode));
      switch (type)
      {
      case AUDIO: 
        // An audio outline with exactly text, URL and type attributes is an AccuRadio entry
        if (item.getAttributes().getLength() == 3)
        {
          NamedNodeMap attr = item.getAttributes();
          // The type check here repeats what the switch already matched, but compares
          // case-insensitively against the raw attribute. When this fails, the outline falls
          // through to a plain AudioOutline.
          if ((getTextContent(attr.getNamedItem("text")) != null) && (getTextContent(attr.getNamedItem("URL")) != null) && (getTextContent(attr.getNamedItem("type")).equalsIgnoreCase("audio")))
          {
            outline = new AccuRadioOutline(getTextContent(attr.getNamedItem("text")), getTextContent(attr.getNamedItem("URL")));
            // This break leaves the switch, and the AccuRadioOutline still has fromXML applied
            // below.
            break;
          }
        }
        outline = new AudioOutline();
        break;
      case LINK: 
        outline = new LinkOutline();
        break;
      case TEXT: 
        outline = new TextOutline();
        break;
      case OBJECT: 
        outline = new ObjectOutline();
      }
    }
    // A type that no case matches leaves outline null, so the method returns null.
    if (outline != null)
    {
      outline.fromXML(item);
      
      return outline;
    }
    return null;
  }
  
  /**
   * Searches only direct children, matching the name case-insensitively, and returns the first hit
   * or null.
   */
  public static Node getChildNode(Node node, String name)
  {
    NodeList list = node.getChildNodes();
    for (int i = 0; i < list.getLength(); i++)
    {
      Node child = list.item(i);
      if (name.equalsIgnoreCase(child.getNodeName())) {
        return child;
      }
    }
    return null;
  }
  
  public static String getTextContent(Node node)
  {
    String value = null;
    if (node == null) {
      return null;
    }
    switch (node.getNodeType())
    {
    // For an element, only the first child's value is used. In <a>x<b/>y</a> that child is the
    // text node "x", and other node types give null.
    case Node.ELEMENT_NODE:
      if (node.getFirstChild() != null) {
        value = node.getFirstChild().getNodeValue();
      }
      break;
    case Node.TEXT_NODE:
    case Node.ATTRIBUTE_NODE:
      value = node.getNodeValue();
      break;
    }
    if (StringUtils.isBlank(value))
    {
      value = null;
    }
    // "$@NULL@$" is the server's marker for an empty value
    else if (value.equals("$@NULL@$"))
    {
      value = null;
    }
    return value;
  }
  
  public static int parseInteger(Node node)
  {
    Integer value = convertInteger(node);
    // Missing or unparsable values become -1.
    return value == null ? -1 : value.intValue();
  }
  
  public static Integer convertInteger(String value)
  {
    Integer result = null;
    if (value != null) {
      try
      {
        // Falls back to a float parse and truncates toward zero, so "12.7" gives 12 and "-3.9"
        // gives -3. Text that is neither returns null after printing the trace.
        result = Integer.valueOf(value);
      }
      catch (NumberFormatException e)
      {
        try
        {
          Float val = Float.valueOf(value);
          result = Integer.valueOf(val.intValue());
        }
        catch (NumberFormatException e1)
        {
          e1.printStackTrace();
        }
      }
    }
    return result;
  }
  
  public static Integer convertInteger(Node node)
  {
    return convertInteger(getTextContent(node));
  }
  
  public static Float convertFloat(String value)
  {
    Float result = null;
    if (value != null) {
      try
      {
        result = Float.valueOf(value);
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
    }
    return result;
  }
  
  public static Float convertFloat(Node node)
  {
    return convertFloat(getTextContent(node));
  }
  
  public static Date convertDate(String value)
  {
    Date result = null;
    if (value != null) {
      try
      {
        // The value is seconds since the epoch. "1500" becomes a Date at 1500000 ms, while "0"
        // yields null.
        long date = Long.valueOf(value).longValue() * 1000L;
        if (date != 0L) {
          result = new Date(date);
        }
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
    }
    return result;
  }
  
  public static Date convertDate(Node node)
  {
    return convertDate(getTextContent(node));
  }
  
  public static boolean parseBoolean(Node node)
  {
    Boolean value = convertBoolean(node);
    return (value != null) && (value.booleanValue());
  }
  
  public static Boolean convertBoolean(String value)
  {
    // Only "1" or "true" in any case counts as true. Everything else, null included, gives FALSE,
    // so this never returns null.
    return Boolean.valueOf((value != null) && (("1".equals(value)) || ("true".equalsIgnoreCase(value))));
  }
  
  public static Boolean convertBoolean(Node node)
  {
    return convertBoolean(getTextContent(node));
  }
  
  public static FormatType[] parseFormats(String value)
  {
    // Splits on commas, trims each token and drops tokens that map to UNKNOWN. Blank input returns
    // null, and input where every token is unknown returns an empty array.
    if (StringUtils.isNotBlank(value))
    {
      List<FormatType> formats = new ArrayList<>();
      StringTokenizer tokenizer = new StringTokenizer(value, ",");
      while (tokenizer.hasMoreTokens())
      {
        FormatType type = FormatType.getFormatType(tokenizer.nextToken().trim());
        if (FormatType.UNKNOWN != type) {
          formats.add(type);
        }
      }
      return formats.toArray(new FormatType[formats.size()]);
    }
    return null;
  }
  
  public static String encodeFormats(FormatType[] formats)
  {
    if ((formats == null) || (formats.length == 0)) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (FormatType format : formats) {
      sb.append(format.getName()).append(',');
    }
    // Every name is followed by a comma, and the trailing one is cut off, so two formats give
    // "first,second".
    return sb.substring(0, sb.length() - 1);
  }
  
  public static List<Outline> describeObject(String uid, String guideId, long ttl)
  {
    String url = RequestHelper.generateDescribeRequest(uid, guideId, false);
    ViewHelper.sout("URL: " + url);
    String content = null;
    try
    {
      // The ttl caps how long the describe response is cached.
      HTTPUtils.HTTPResponse httpResponse = HTTPUtils.getData(url, ttl);
      content = httpResponse.value;
      ViewHelper.sout("  --=  OPML XML  =--\n" + content);
      Response info = parseResponse(content, MethodType.DESCRIBE);
      if ((info != null) && (info.getHead().getStatus() == 200)) {
        return info.getOutlines();
      }
      // This exception is caught below and rewrapped as "Describe request failed", with this one
      // as the cause.
      throw new IllegalStateException("Info request failed");
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Describe request failed", e);
    }
  }
  
  public static List<Outline> getRecommended(List<Outline> describedOutlines)
  {
    List<Outline> recommended = null;
    if (describedOutlines.size() > 1)
    {
      // Expects the second described outline to be a TextOutline whose children are the
      // recommendations. With fewer than two outlines, the method returns null.
      recommended = ((TextOutline)describedOutlines.get(1)).getOutlines();
      if ((recommended != null) && (!recommended.isEmpty())) {
        // Sorts the list in place, so getPrevRecommendation and getNextRecommendation, which need
        // this order, can scan it directly.
        Collections.sort(recommended, new Comparator<Outline>()
        {
          @Override
          public int compare(Outline o1, Outline o2)
          {
            String guideId1 = o1.getGuideId();
            String guideId2 = o2.getGuideId();
            
            return OPMLUtils.compareTo(guideId1, guideId2);
          }
        });
      }
    }
    return recommended;
  }
  
  // Shorter guide ids sort first; equal lengths compare lexically
  private static int compareTo(String guideId, String compared)
  {
    // For example, "s9" sorts before "s10", although plain string comparison would put "s10"
    // first.
    if (guideId.length() == compared.length()) {
      return guideId.compareTo(compared);
    }
    return guideId.length() - compared.length();
  }
  
  public static Outline getPrevRecommendation(List<Outline> recommended, String guideId)
  {
    if (recommended == null) {
      return null;
    }
    // Scans backwards for the last entry ordered before guideId. In [s2, s5, s9], both s5 and s6
    // give s2, while s2 wraps around to s9. A guideId that is absent from the list still finds its
    // neighbour.
    for (int i = recommended.size() - 1; i >= 0; i--)
    {
      Outline retOutline = recommended.get(i);
      if (compareTo(guideId, retOutline.getGuideId()) > 0) {
        return retOutline;
      }
    }
    if (recommended.size() > 0)
    {
      return recommended.get(recommended.size() - 1);
    }
    return null;
  }
  
  public static Outline getNextRecommendation(List<Outline> recommended, String guideId)
  {
    if (recommended == null) {
      return null;
    }
    // Returns the first entry ordered after guideId. In [s2, s5, s9], s5 gives s9 and s9 wraps
    // around to s2; an empty list gives null.
    for (int i = 0; i < recommended.size(); i++)
    {
      Outline retOutline = recommended.get(i);
      if (compareTo(guideId, retOutline.getGuideId()) < 0) {
        return retOutline;
      }
    }
    if (recommended.size() > 0) {
      return recommended.get(0);
    }
    return null;
  }
  
  public static List<StationRecord> getGeneralPresets(String username)
    throws IllegalStateException
  {
    try
    {
      String url = RequestHelper.generateBrowsePresetsRequest(username);
      // Preset pages are cached for the lifetime the server sends, since no ttl cap is passed.
      HTTPUtils.HTTPResponse httpResponse = HTTPUtils.getData(url);
      
      Response response = parseResponse(httpResponse.value, MethodType.BROWSE);
      if ((response == null) || (response.getHead().getStatus() != 200)) {
        throw new IllegalStateException(response == null ? "Unable to load presets" : response.getHead().getFault());
      }
      List<Outline> presets = response.getOutlines();
      Outline general = null;
      if (presets == null) {
        throw new IllegalStateException("Unable to load presets");
      }
      // The loop does not stop early, so the last folder named General wins. Without a match, the
      // first folder is used, and an empty list throws inside the try.
      for (Outline o : presets) {
        if ("General".equalsIgnoreCase(o.getText())) {
          general = o;
        }
      }
      if (general == null) {
        general = presets.get(0);
      }
      HTTPUtils.HTTPResponse generalHttpResponse = HTTPUtils.getData(general.getUrl());
      response = parseResponse(generalHttpResponse.value, MethodType.BROWSE);
      if ((response == null) || (response.getHead().getStatus() != 200)) {
        throw new IllegalStateException(response == null ? "Unable to load presets" : response.getHead().getFault());
      }
      List<StationRecord> list = new ArrayList<>();
      if (response.getOutlines() != null) {
        for (Outline outline : response.getOutlines()) {
          if (outline.getType() == OutlineType.AUDIO)
          {
            AudioOutline audioOutline = (AudioOutline)outline;
            // The description is the subtext, or the now-playing text when the subtext is blank.
            // The other record fields are fixed zeros and false.
            String description = StringUtils.isNotBlank(audioOutline.getSubtext()) ? audioOutline.getSubtext() : audioOutline.getPlaying();
            list.add(new StationRecord(0, audioOutline.getGuideId(), audioOutline.getText(), audioOutline.getBitrate(), description, 0L, false, 0, false));
          }
        }
      }
      return list;
    }
    catch (Exception e)
    {
      // Every failure, including the IllegalStateExceptions above, is rewrapped with its original
      // message and cause.
      throw new IllegalStateException(e.getMessage(), e);
    }
  }
}
