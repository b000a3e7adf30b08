/*
 * Models a signed-data structure as a DER sequence made of a version, four untagged fields in
 * fixed order (digest algorithm, digest encryption algorithm, server info, encrypted digest) and
 * up to four optional sets with implicit tags [0] to [3]. The sequence constructor reads the
 * version first, then sends each tagged element to a field by its tag number and each untagged one
 * by its position among the untagged elements. Tagged sets may therefore sit anywhere among the
 * mandatory fields. toASN1Primitive writes a layout that this constructor accepts, and server info
 * goes through GPMServerInfo in both directions.
 */
package com.prironex.xbrl.entity;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public final class GPMSignedData
        extends ASN1Object
{
    public static final ASN1Integer VERSION_1=new ASN1Integer(1);
    private  ASN1Integer version = VERSION_1;
    private  ASN1Set certificates;
    private   ASN1Sequence digestAlgorithm;
    private  ASN1Sequence digestEncryptionAlgorithm;
    private  GPMServerInfo serverInfo;
    private ASN1Set timeStampInfo;
    private ASN1Sequence encryptedDigest;
    /**
     * Optional sets tagged [2] and [3]; only the sequence constructor or the setters fill them,
     * and the seven-argument constructor leaves them null.
     */
    private ASN1Set extendData;
    private ASN1Set contentInfo;

    /**
     * 构造函数
     * @param version 签名结构版本
     * @param certificates 签名证书
     * @param digestAlgorithm 摘要算法
     * @param digestEncryptionAlgorithm 摘要加密算法
     * @param serverInfo 服务器信息
     * @param timeStampInfo 时间戳信息
     * @param encryptedDigest 加密摘要
     */
    public GPMSignedData(ASN1Integer version,
                         ASN1Set certificates,
                         ASN1Sequence digestAlgorithm,
                         ASN1Sequence digestEncryptionAlgorithm,
                         GPMServerInfo serverInfo,
                         ASN1Set timeStampInfo,
                         ASN1Sequence encryptedDigest
    )
    {
        // Arguments are stored as given; a null certificates or timeStampInfo is later left out
        // when encoding.
        this.version=version;
        this.certificates=certificates;
        this.digestAlgorithm=digestAlgorithm;
        this.digestEncryptionAlgorithm=digestEncryptionAlgorithm;
        this.serverInfo=serverInfo;
        this.timeStampInfo=timeStampInfo;
        this.encryptedDigest=encryptedDigest;
    }

    public GPMSignedData(ASN1Sequence seq)
    {
        Enumeration<?> e = seq.getObjects();
        // An empty sequence makes nextElement throw NoSuchElementException; a first element that
        // is not an integer makes getInstance throw.
        this.version = ASN1Integer.getInstance(e.nextElement());
        //加载对象索引
        /*
         0级签名版本标签
         1级签名证书
         2级摘要算法
         3级摘要加密算法
         4级服务器信息
         5级时间戳
         6级签名摘要
         */
        int sofar=1;
        //当前加载的是0级 版本 不循环处理
        while (e.hasMoreElements())
        {
            // sofar counts only untagged elements and starts at 1 because the version took
            // position 0. Example: version, [0] set, seqA, seqB, serverSeq, seqD gives sofar 1, 2,
            // 3 and 4 for the four sequences, and the tagged set does not advance it.
            ASN1Primitive o = (ASN1Primitive) e.nextElement();
            if (o instanceof ASN1TaggedObject)
            {
                ASN1TaggedObject tagged=((ASN1TaggedObject)o);
                //处理标签
                switch (tagged.getTagNo()){
                    // false reads the tag as implicit, so its content is taken as a SET, matching
                    // DERTaggedObject(false, ...) in toASN1Primitive; a repeated tag number
                    // overwrites the earlier value.
                    case 0:this.certificates = ASN1Set.getInstance(tagged, false);break;
                    case 1:this.timeStampInfo=ASN1Set.getInstance(tagged, false);break;
                    case 2:this.extendData=ASN1Set.getInstance(tagged, false);break;
                    case 3:this.contentInfo=ASN1Set.getInstance(tagged,false);break;
                    default:throw new IllegalArgumentException("无法接 标签参数 "+tagged.getTagNo());
                }
            }else{
                //处理普通参数
                switch (sofar){
                    // The cast throws ClassCastException if the untagged element at this position
                    // is not a sequence.
                    case 1:this.digestAlgorithm = (ASN1Sequence) o;break;
                    case 2:this.digestEncryptionAlgorithm=(ASN1Sequence) o;break;
                    case 3:{
                        // The primitive is turned into a GPMServerInfo, which in turn requires its
                        // own version, [0] server and time.
                        this.serverInfo=GPMServerInfo.getInstance(o);
                        break;
                    }
                    case 4:this.encryptedDigest=(ASN1Sequence) o;break;
                    // A fifth untagged element throws, reporting sofar 5; fewer than four leaves
                    // the later fields null without error.
                    default:throw new IllegalArgumentException("超出最大必填项 "+sofar);
                }
                sofar++;
            }
        }
    }

    public static GPMSignedData getInstance(Object o) {
        if (o instanceof GPMSignedData) {
            return (GPMSignedData) o;
        }
        if (o != null) {
            return new GPMSignedData(ASN1Sequence.getInstance(o));
        }
        return null;
    }

    public ASN1Integer getVersion() {
        return version;
    }

    public void setVersion(ASN1Integer version) {
        this.version = version;
    }

    public ASN1Set getCertificates() {
        return certificates;
    }

    public void setCertificates(ASN1Set certificates) {
        this.certificates = certificates;
    }

    public ASN1Sequence getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public void setDigestAlgorithm(ASN1Sequence digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    public ASN1Sequence getDigestEncryptionAlgorithm() {
        return digestEncryptionAlgorithm;
    }

    public void setDigestEncryptionAlgorithm(ASN1Sequence digestEncryptionAlgorithm) {
        this.digestEncryptionAlgorithm = digestEncryptionAlgorithm;
    }

    public GPMServerInfo getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(GPMServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public ASN1Set getTimeStampInfo() {
        return timeStampInfo;
    }

    public void setTimeStampInfo(ASN1Set timeStampInfo) {
        this.timeStampInfo = timeStampInfo;
    }

    public ASN1Sequence getEncryptedDigest() {
        return encryptedDigest;
    }

    public void setEncryptedDigest(ASN1Sequence encryptedDigest) {
        this.encryptedDigest = encryptedDigest;
    }

    public ASN1Set getExtendData() {
        return extendData;
    }

    public void setExtendData(ASN1Set extendData) {
        this.extendData = extendData;
    }

    public ASN1Set getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(ASN1Set contentInfo) {
        this.contentInfo = contentInfo;
    }

    /**
     * The untagged order here must match what the sequence constructor expects. Certificates get
     * tag [0], time stamp info tag [1], extend data tag [2] and content info tag [3], all implicit,
     * which matches the false passed to ASN1Set.getInstance when parsing.
     */
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector(6);
        v.add(version);
        if(certificates!=null){
            v.add(new DERTaggedObject(false,0,certificates));
        }
        v.add(digestAlgorithm);
        v.add(digestEncryptionAlgorithm);
        v.add(serverInfo);
        if(timeStampInfo!=null){
            v.add(new DERTaggedObject(false,1,timeStampInfo));
        }
        // Example: with only certificates and time stamp info set, the output is version, [0],
        // digestAlgorithm, digestEncryptionAlgorithm, serverInfo, [1], encryptedDigest, and
        // parsing still maps the four untagged fields correctly because tagged elements do not
        // advance sofar.
        v.add(encryptedDigest);
        if(extendData!=null){
            v.add(new DERTaggedObject(false,2,extendData));
        }
        if(contentInfo!=null){
            v.add(new DERTaggedObject(false,3,contentInfo));
        }
        return new DERSequence(v);
    }
}
