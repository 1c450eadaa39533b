/*
 * Builds a two-level set of TLV value parsers. Each reader-specific root (the static urf520 and
 * urm300 instances) creates one instance of each field class listed for it and keeps them in ins.
 * Passing bytes to setVOfTlv stores them in vOfTlv and runs the subclass's analysis on them at
 * once. tagRst holds the Tag given through setTagRst, for subclasses to use.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class ValueOfTLVAnalyticRules {
    Tag tagRst;
    byte tagInInvData;
    byte[] vOfTlv;
    public ArrayList<ValueOfTLVAnalyticRules> ins = new ArrayList<>();
    public static ValueOfTLVAnalyticRules urm300 = new URM300ValueOfTLVAnalyticRules();
    public static ValueOfTLVAnalyticRules urf520 = new URF520ValueOfTLVAnalyticRules();
    public ValueOfTLVAnalyticRules() {
        // getTag runs inside the superclass constructor, so it executes before the subclass's own
        // field initializers.
        tagInInvData = getTag();
        Set<Class<?>> grandChildren = getGrandChildren();
        // Null for every class except the two roots, so the field parsers created below do not
        // create children of their own.
        if (grandChildren == null) return;
        for (Class<?> grandChild : grandChildren) {
            //提前初始化playload tags
            try {
                System.out.println("all child:" + grandChild.getSimpleName());
                // The cast on the next line requires each listed class to extend this one. Any
                // reflection failure is rethrown unchecked, and because the roots are built in
                // static fields, it aborts initialization of this class.
                Object o = grandChild.newInstance();
                this.ins.add((ValueOfTLVAnalyticRules) o);
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        System.out.println("constructor : " +  this.getClass().getSimpleName() + " instance " + this + " tagRst " + this.tagRst);
    }

    public byte getTagInInvData() {
        return tagInInvData;
    }

    public void setVOfTlv(byte[] vOfTlv) {
        this.vOfTlv = vOfTlv;
        analysis();
    }

    public void setTagRst(Tag tagRst) {
        this.tagRst = tagRst;
    }

    protected abstract void analysis();

    protected abstract byte getTag();

    private Set<Class<?>> getGrandChildren() {
        Set<Class<?>> urf520 = new HashSet<>(Arrays.asList(EPC.class, FREQ.class, TID.class, AntNum.class, EmbedData.class, RSSI.class, TIMESTAMP.class, PhaseValueStart.class, PhaseValueEnd.class, SWR.class));
        Set<Class<?>> urm300 = new HashSet<>(Arrays.asList(EPC2.class, RSSI2.class, FREQ2.class, TID2.class));
        // Matches by simple class name rather than by class identity.
        if (URF520ValueOfTLVAnalyticRules.class.getSimpleName().equals(this.getClass().getSimpleName())) {
            return urf520;
        }
        if (URM300ValueOfTLVAnalyticRules.class.getSimpleName().equals(this.getClass().getSimpleName())) {
            return urm300;
        }
        return null;
    }
}
