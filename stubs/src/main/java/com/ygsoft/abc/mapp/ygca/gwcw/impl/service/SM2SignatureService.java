/*
 * Stand-in for SM2SignatureService of the SM2 signing SDK, which no registry serves: checks the
 * detached CMS SignedData of a fully digital invoice's .sign file with BouncyCastle. A deployment
 * puts the SDK's own jar in its place.
 */
package com.ygsoft.abc.mapp.ygca.gwcw.impl.service;

import java.util.Collection;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class SM2SignatureService {

    /**
     * True where every signer of the CMS SignedData (DER, or Base64 of it) signed data with the
     * certificate that the CMS holds; false on any failure.
     */
    public boolean verify(byte[] data, byte[] sign) {
        try {
            byte[] der = sign[0] == 0x30 ? sign : Base64.decode(sign);
            CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(data), der);
            Collection<SignerInformation> signers = signedData.getSignerInfos().getSigners();
            for (SignerInformation signer : signers) {
                X509CertificateHolder cert = (X509CertificateHolder) signedData.getCertificates()
                        .getMatches(signer.getSID()).iterator().next();
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder()
                        .setProvider(new BouncyCastleProvider()).build(cert))) {
                    return false;
                }
            }
            return !signers.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
