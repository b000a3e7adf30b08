/*
 * Wraps a tagged ASN.1 octet string and keeps both the octet string and its tag number, so
 * toASN1Primitive can write it back under the same tag. getInstance returns an existing instance
 * unchanged, reads any other non-null object as a tagged object, and returns null for null.
 */
package com.prironex.xbrl.entity;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;

/***
 * 目前只实现了最基础的属性
 */
public final  class GPMEncryptedDigest
        extends ASN1Object
{
    private ASN1OctetString encryptedDigest;
    private int tagNo;



    public static GPMEncryptedDigest getInstance(Object obj)
    {
        if (obj instanceof GPMEncryptedDigest)
            return (GPMEncryptedDigest)obj;
        if (obj != null)
        {
            return new GPMEncryptedDigest(ASN1TaggedObject.getInstance(obj));
        }
        return null;
    }

    public GPMEncryptedDigest(ASN1TaggedObject encryptedDigestTagged)
    {
        // The cast requires the tagged content to be an octet string, and any other content type
        // throws ClassCastException.
        encryptedDigest=(ASN1OctetString)encryptedDigestTagged.getObject();
        tagNo=encryptedDigestTagged.getTagNo();
    }


    /**
     * Writes the octet string under the tag it was read with, so that getInstance reads it back.
     */
    public ASN1Primitive toASN1Primitive()
    {
        return new DERTaggedObject(tagNo, encryptedDigest);
    }

}
