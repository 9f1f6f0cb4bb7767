/*
 * Base for rewriters that map a distinguished name within a counter group to another name. It
 * keeps three per-instance stores that subclasses fill: rewritten names per group-and-name pair,
 * pairs marked as failed, and reflected methods by name. Subclasses configure themselves, receive
 * an element manager and implement rewrite. Before repeating work they can consult isBadRewrite
 * and getCachedRewrite.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.keymap.IElementManager;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNameRewriter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class BaseDNRewriter implements IDistinguishedNameRewriter {

    Set _badRewrites = new HashSet();
    /**
     * Keys are new CounterGroupDNValue objects built from the pair on every call, so a cache hit
     * depends on that type's equality rather than on identity.
     */
    Map _rewriteCache = new HashMap();
    Map _rewriteFunctions = new HashMap();

    public abstract void configure(ProcessorConfiguration processorConfiguration) throws JLoaderException;

    public abstract void setElementManager(IElementManager elementManager);

    public abstract IDistinguishedName rewrite(ICounterGroup counterGroup, IDistinguishedName distinguishedName);

    /**
     * Finds a public method of the runtime class, inherited ones included, that takes exactly one
     * IDistinguishedName. It stores the method by name, so reflection runs once per name. A
     * missing method is not stored, so each later call repeats the search and throws again.
     */
    public Method getCachedMethod(String methodName) throws JLoaderException {
        Method method = (Method) _rewriteFunctions.get(methodName);
        if (method == null) {
            try {
                Class[] methodArgTypes = new Class[]{IDistinguishedName.class};
                method = this.getClass().getMethod(methodName, methodArgTypes);
                _rewriteFunctions.put(methodName, method);
            } catch (NoSuchMethodException noMethodExc) {
                throw new JLoaderException("Method " + methodName + " does not exist for " + this.getClass().getName());
            }
        }
        return method;
    }

    /**
     * Returns null when no rewrite has been stored for the pair.
     */
    public IDistinguishedName getCachedRewrite(ICounterGroup counterGroup, IDistinguishedName distinguishedName) {
        return (IDistinguishedName) _rewriteCache.get(new CounterGroupDNValue(counterGroup, distinguishedName));
    }

    protected void putInRewriteCache(ICounterGroup counterGroup, IDistinguishedName distinguishedName, IDistinguishedName rewriteDN) {
        _rewriteCache.put(new CounterGroupDNValue(counterGroup, distinguishedName), rewriteDN);
    }

    protected void putInBadRewrite(ICounterGroup counterGroup, IDistinguishedName distinguishedName) {
        _badRewrites.add(new CounterGroupDNValue(counterGroup, distinguishedName));
    }

    protected boolean isBadRewrite(ICounterGroup counterGroup, IDistinguishedName distinguishedName) {
        return _badRewrites.contains(new CounterGroupDNValue(counterGroup, distinguishedName));
    }
}
