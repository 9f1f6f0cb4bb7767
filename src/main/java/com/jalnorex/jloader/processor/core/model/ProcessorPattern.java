package com.jalnorex.jloader.processor.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Describes the file string patterns that can be handled by a processor
 * configuration.  The configuration represented here allows a processor
 * to specify a pattern and list of attributes.  When a certain file string
 * matches that processor's pattern, the AttributeMap (attribute name KEYS with
 * matched VALUES from the pattern) is given to the processor instance to
 * use as it sees fit.
 *
 * Example:
 * Pattern: ^GYM-(.*)-EXP-(.*)$
 * Attribs: gym.slot.id, expense.id
 * File: GYM-456-EXP-555
 * ProcAttr: gym.slot.id=456, expense.id=555
 *
 *
 */
public class ProcessorPattern
{
    private static Logger logger = Logger.getLogger(ProcessorPattern.class);

    /** Compiled pattern */
    private Pattern pattern      = null;
    /** This is the attribute names in a list.  The order in the list
     * corresponds with the pattern groups and serves as a mapping to it */
    private List attributeList = null;
    /** The Map of attributes which becomes populated after a successful
     * pattern match.  It is keyed by the attribute name and has the values of
     * the successful group's matched string value from the pattern string. */
    private HashMap attributeMap = null;

    public ProcessorPattern()
    {
        attributeList = new ArrayList();
    }

    /**
     * Compiling the pattern can throw PatternSyntaxException for bad syntax.
     */
    public ProcessorPattern(String pattern)
    {
        setPattern(pattern);
        attributeList = new ArrayList();
    }

    public void addAttribute(String attribute)
    {
        attributeList.add(attribute);
    }
    public void setAttributeList(List list)
    {
        attributeList = list;
    }
    public List getAttributeList()
    {
        return attributeList;
    }
    public Map getAttributeMap()
    {
        return attributeMap;
    }
    public void setPattern(Pattern pattern)
    {
        this.pattern = pattern;
    }
    public void setPattern(String pattern)
    {
        setPattern(Pattern.compile(pattern));
    }

    /**
     * Check to see whether or not the pattern for this instance matches
     * the given input string.  If an entire match occurs, the number of
     * matching groups is retrieved and mapped to their associated attributes
     * in the attribute list.
     *
     * @param inputString input string to check against this pattern
     * @return true if there was a match for this pattern otherwise false
     */
    public boolean matches(String inputString)
    {
        // Throws NullPointerException if no pattern has been set.
        Matcher matcher = pattern.matcher(inputString);
        String attributeValue = null;
        String attribute      = null;

        if (matcher.matches() == true)
        {
            // number of groups in expression
            int groupCount = matcher.groupCount();
            // Each successful match builds a new map, so a map returned earlier keeps its old
            // values.
            attributeMap   = new HashMap(groupCount);

            // A mismatch is only logged. Extra groups are dropped and extra attributes get no
            // entry. With 2 groups and 3 attributes, the third attribute is missing from the map.
            if (groupCount != attributeList.size())
            {
                logger.warn("matches() number of groups " + groupCount
                          + " extracted from string " + inputString
                          + " does not match expected number of attributes "
                          + attributeList.size()
                          );
            }

            // Pattern docs say that groups start at index 1 and goes up to
            // total number of groups.
            // Check to see if the expected number of groups were captured
            for (int i = 1; i <= groupCount && (i-1) < attributeList.size(); i++)
            {
                // list indexing starts at 0
                attribute      = (String)attributeList.get(i-1);
                // A group that did not take part in the match gives a null value.
                attributeValue = matcher.group(i);

                attributeMap.put(attribute, attributeValue);

                if (logger.isDebugEnabled())
                {
                    logger.debug("Attribute " + attribute +
                                 " := " + attributeValue);
                }
            }
        }
        // The matcher is run a second time, with the same result. A failed match keeps the map
        // from the last success.
        return matcher.matches();
    }

    public String toString()
    {
        return "Pattern " + pattern.pattern() +
               " attribute list " + attributeList;
    }
}
