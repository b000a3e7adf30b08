/*
 * Holds a version integer and maps it to and from a DER sequence whose first element is that
 * version. getInstance returns an instance unchanged, parses any other non-null object as a
 * sequence, and returns null for null.
 */
package com.prironex.xbrl.entity;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public  class TBSSign extends ASN1Object{

    //基础属性
    private ASN1Integer version;


    /**
     * An instance made here has a null version until setVersion is called.
     */
    public TBSSign(){

    }
    public  TBSSign(ASN1Integer version ){
      this.version=version;
    }
    public TBSSign(ASN1Sequence seq) {
        Enumeration<?> e = seq.getObjects();
        // Elements after the first are not read, and an empty sequence makes nextElement throw.
        this.version = ASN1Integer.getInstance(e.nextElement());
    }

    public static TBSSign getInstance(Object o)
    {
        if (o instanceof TBSSign)
            return (TBSSign)o;
        if (o != null)
        {
            return new TBSSign(ASN1Sequence.getInstance(o));
        }
        return null;
    }

    public ASN1Integer getVersion() {
        return version;
    }

    /**
     * Returns this so that setter calls can be chained.
     */
    public TBSSign setVersion(ASN1Integer version) {
        this.version = version;
        return this;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector(7);
        v.add(version);
        return new DERSequence(v);
    }
}
