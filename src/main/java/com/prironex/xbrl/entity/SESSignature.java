/*
 * Wraps a TBSSign as the only element of a DER sequence, which can be built from raw DER bytes, an
 * ASN.1 sequence or an existing instance. Only the first element of a parsed sequence is read.
 */
package com.prironex.xbrl.entity;

import java.io.IOException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public  class SESSignature extends ASN1Object {

    /**
     * 待签名数据
     */
    private TBSSign toSign;

    public SESSignature() {
    }

    public  SESSignature(TBSSign toSign, ASN1BitString signature){
        this.toSign=toSign;
    }

    public SESSignature(ASN1Sequence seq) {
        Enumeration<?> e = seq.getObjects();
        // The first element goes to TBSSign.getInstance; an empty sequence makes nextElement throw
        // NoSuchElementException.
        this.toSign= TBSSign.getInstance(e.nextElement());
    }

    public static  SESSignature getInstance(Object o){
        if(o instanceof SESSignature){
            return (SESSignature)o;
        }
        if(o instanceof byte[]){
            // The byte array is decoded as one ASN.1 object from its start, and a malformed
            // encoding's IOException is rethrown as IllegalArgumentException with the cause
            // attached.
            ASN1InputStream aIn = new ASN1InputStream((byte[]) o);
            try {
                ASN1Primitive obj = aIn.readObject();
                return new SESSignature(ASN1Sequence.getInstance(obj));
            } catch (IOException e) {
                throw new IllegalArgumentException("电子签章数据 格式错误",e);
            }
        }
        if(o!=null){
            return new SESSignature(ASN1Sequence.getInstance(o));
        }
        return null;
    }


    public TBSSign getToSign() {
        return toSign;
    }

    /**
     * Returns this so that setter calls can be chained.
     */
    public SESSignature setToSign(TBSSign toSign) {
        this.toSign = toSign;
        return this;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector(3);
        v.add(toSign);
        return new DERSequence(v);
    }
}
