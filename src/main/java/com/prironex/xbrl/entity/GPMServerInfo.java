/*
 * Holds a version integer, a server value as an octet string and a UTC time, read from and written
 * to a DER sequence. The sequence constructor reads positions 0 to 2 in that order and requires
 * the server to be wrapped in explicit tag [0]. toASN1Primitive writes them back in the same
 * order, tagging the server with [0].
 */
package com.prironex.xbrl.entity;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public final class GPMServerInfo
        extends ASN1Object
{

    /**
     * Value 1, used as the field default, though the sequence constructor replaces it with
     * whatever version it reads.
     */
    public static final ASN1Integer VERSION_1=new ASN1Integer(1);

    private ASN1Integer version = VERSION_1;
    private ASN1OctetString server;
    private ASN1UTCTime time;

    public static GPMServerInfo getInstance(Object obj)
    {
        if (obj instanceof GPMServerInfo)
            return (GPMServerInfo)obj;
        if (obj != null)
        {
            return new GPMServerInfo(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public GPMServerInfo(ASN1Sequence seq)
    {
        this.version = (ASN1Integer) seq.getObjectAt(0);
        ASN1TaggedObject serverTagged=(ASN1TaggedObject)seq.getObjectAt(1);
        // Rejects the second element unless it carries explicit tag [0], the same tag
        // toASN1Primitive writes, so an encoded instance parses back.
        if(!(serverTagged.isExplicit() && serverTagged.getTagNo()==0)){
            throw new IllegalArgumentException("serverTagged 无法解析");
        }
        // The cast requires an octet string inside the tag; element 2 must likewise be a UTCTime,
        // or a ClassCastException follows.
        server=(ASN1OctetString) serverTagged.getObject();
        time=(ASN1UTCTime) seq.getObjectAt(2);
    }

    public ASN1Integer getVersion() {
        return version;
    }

    public void setVersion(ASN1Integer version) {
        this.version = version;
    }

    public ASN1OctetString getServer() {
        return server;
    }

    public void setServer(ASN1OctetString server) {
        this.server = server;
    }

    public ASN1UTCTime getTime() {
        return time;
    }

    public void setTime(ASN1UTCTime time) {
        this.time = time;
    }

    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector(3);
        v.add(version);
        // A null server or time is left out of the output, so the sequence then holds only the
        // version and whichever of the two is set.
        if(server!=null){
            v.add(new DERTaggedObject(0,server));
        }
        if(time!=null){
            v.add(time);
        }
        return new DERSequence(v);
    }

}
