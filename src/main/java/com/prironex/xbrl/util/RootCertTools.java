/*
 * Decides whether a certificate was signed directly by one of the root certificates kept under a
 * "certs" resource directory. verifyCertByRootCerts lists that directory beside the compiled
 * classes, or, when running from a jar, first copies the matching entries into a temporary
 * directory through copyJarResourcesFileToTemp and readJarFile, and deletes it afterwards. Each
 * file is loaded by rootCA, which gets text from getCertStr, wraps header-less text with
 * getFormedCertStr and parses it. verifyRootCA then tests the certificate against that root's
 * public key, one level deep.
 */
package com.prironex.xbrl.util;

import com.prironex.xbrl.XbrlUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RootCertTools {

    private static final Logger logger = LoggerFactory.getLogger(RootCertTools.class);
    /**
     * Returns true at the first root file whose key verifies the certificate. A missing directory,
     * no match or an exception gives false, and the finally block removes the temporary copy even
     * on the early return.
     */
    public static boolean verifyCertByRootCerts(X509Certificate x509Cert){
        boolean rootCaVerified = false;

        File certDir = null;
        String certPath = "certs";
        Path tempPath = null;
        try {
            // The code-source location of XbrlUtils shows whether the classes come from a jar or a
            // directory; only a location ending in ".jar" takes the extraction branch.
            URI uri = XbrlUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI();
            if (uri.toString().endsWith(".jar")) {
                tempPath = Files.createTempDirectory("certs-tmp-");
                String jarPath = uri.toString();
                // Keeps the text from "file:" through ".jar", e.g. "jar:file:/opt/app.jar" becomes
                // "file:/opt/app.jar", whose path "/opt/app.jar" is what
                // copyJarResourcesFileToTemp opens.
                uri = URI.create(jarPath.substring(jarPath.indexOf("file:"), jarPath.indexOf(".jar") + 4));
                copyJarResourcesFileToTemp(uri, tempPath.toAbsolutePath().toString(), certPath);
                certDir = new File(tempPath.toAbsolutePath().toString() + File.separator + certPath);
            }else{
                certDir = ResourceUtils.getFile("classpath:" + certPath);
            }
            if (!certDir.exists() || !certDir.isDirectory()) {
                rootCaVerified = false;
                return rootCaVerified;
            }
            // Files are tried in whatever order listFiles returns. An exception while loading one
            // file leaves the loop through the catch, and the result stays false.
            final File[] certs = certDir.listFiles();
            for (final File file : certs) {
                X509Certificate rootCert = rootCA(file.getCanonicalFile());
                if (verifyRootCA(x509Cert, rootCert)) {
                    rootCaVerified = true;
                    break;
                } else {
                    rootCaVerified = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (tempPath != null) {
                FileUtils.deleteQuietly(tempPath.toFile());
            }
        }
        return rootCaVerified;
    }


    /***
     *验证是否使用某个根证书签名下发的证书，返回“true”为同一根证书签名
     */
    public static boolean verifyRootCA(X509Certificate x509Cert,X509Certificate rootCert) {
        // X509Certificate.verify throws when the signature does not match the given key or its
        // algorithm is unavailable, and every such exception maps to false.
        boolean rootCaVerified = true;
        try {
            x509Cert.verify (rootCert.getPublicKey ());
        }
        catch (Exception e) {
            rootCaVerified = false;
        }
        return rootCaVerified;
    }
    /***
     * 从文件读取根证书
     */
    public static X509Certificate rootCA(File rootFile) throws Exception{
        // Text from getCertStr that lacks the PEM header is wrapped by getFormedCertStr before
        // Bouncy Castle parses it as X.509.
        String HEADER = "-----BEGIN CERTIFICATE-----";
        X509Certificate cert = null;

        String certStr = getCertStr(rootFile);
        if (!certStr.contains(HEADER)){
            certStr = getFormedCertStr(certStr);
        }
        InputStream is = new ByteArrayInputStream(certStr.getBytes ());
        BufferedInputStream bis = new BufferedInputStream (is);
        CertificateFactory cf = CertificateFactory.getInstance("X.509", new BouncyCastleProvider());
        // generateCertificate reads from the stream that bis wraps, so the loop runs until that
        // stream is drained and keeps the last certificate parsed; empty text skips the loop and
        // returns null.
        while (bis.available() > 0) {
            cert = (X509Certificate) cf.generateCertificate (is);
        }
        return cert;

    }

    /**
     * Same steps as rootCA(File), starting from a path string.
     */
    public static X509Certificate rootCA(String rootPath) throws Exception{
        String HEADER = "-----BEGIN CERTIFICATE-----";
        X509Certificate cert = null;

        String certStr = getCertStr(rootPath);
        if (!certStr.contains(HEADER)){
            certStr = getFormedCertStr(certStr);
        }
        InputStream is = new ByteArrayInputStream (certStr.getBytes ());
        BufferedInputStream bis = new BufferedInputStream (is);
        CertificateFactory cf = CertificateFactory.getInstance("X.509", new BouncyCastleProvider());
        while (bis.available() > 0) {
            cert = (X509Certificate) cf.generateCertificate (is);
        }
        return cert;

    }

    /**
     * Reads the file in one read sized by available(). Content that commons-codec rejects as
     * Base64, meaning any byte outside the alphabet and whitespace, is Base64-encoded, which turns
     * binary DER into a Base64 body; Base64 text is kept as it is. Any exception is printed and
     * gives "".
     */
    public static String getCertStr(String rootPath){
        FileInputStream fis = null;
        String certStr = "";
        try {
            fis = new FileInputStream (rootPath);
            byte[] bytes = new byte[fis.available ()];
            fis.read (bytes);
            if (!(Base64.isBase64(bytes))) {
                certStr = new String (org.bouncycastle.util.encoders.Base64.encode (bytes));
            } else {
                certStr = new String (bytes);
            }
        } catch (Exception e) {
            e.printStackTrace ();
        } finally {
            if (fis != null) {
                IOUtils.closeQuietly (fis);
            }
        }
        return  certStr;
    }

    /**
     * File-based twin of getCertStr(String), with the same encoding rule and the same "" on
     * failure.
     */
    public static String getCertStr(File rootFile){
        FileInputStream fis = null;
        String certStr = "";
        try {
            fis = new FileInputStream (rootFile);
            byte[] bytes = new byte[fis.available ()];
            fis.read (bytes);
            if (!(Base64.isBase64(bytes))) {
                certStr = new String (org.bouncycastle.util.encoders.Base64.encode (bytes));
            } else {
                certStr = new String (bytes);
            }
        } catch (Exception e) {
            e.printStackTrace ();
        } finally {
            if (fis != null) {
                IOUtils.closeQuietly (fis);
            }
        }
        return  certStr;
    }

    /**
     * Wraps a Base64 body in PEM header and footer lines, cut into 64-character lines with a
     * shorter last line; e.g. 150 characters give lines of 64, 64 and 22. The body itself is not
     * checked or re-encoded.
     */
    public static String getFormedCertStr(String certStr){
        StringBuilder str = new StringBuilder();
        int CERT_LINE_LENGTH = 64;
        str.append("-----BEGIN CERTIFICATE-----\n");
        for(int iCnt = 0; iCnt < certStr.length(); iCnt += CERT_LINE_LENGTH){
            int iLineLength = CERT_LINE_LENGTH;
            if(iCnt + CERT_LINE_LENGTH > certStr.length()){
                iLineLength = certStr.length() - iCnt;
            }
            str.append(certStr.substring(iCnt, iCnt + iLineLength)).append("\n");
        }
        str.append("-----END CERTIFICATE-----\n");

        return str.toString();
    }


    /**
     * Copies the jar entries whose names start with the given prefix to a
     * destination directory outside the jar, dropping "BOOT-INF/classes"
     * from their paths.
     *
     * @param jarUrl     location of the jar to copy files from
     * @param toPath     directory to place extracted files in
     * @param filePrefix entry name prefix of the files to copy
     */
    public static void copyJarResourcesFileToTemp(final URI jarUrl,
                                                  final String toPath, final String filePrefix) {
        // 关闭流时才会关闭jar文件，须在条目全部复制之后
        try (Stream<Map.Entry<ZipEntry, InputStream>> jarEntries = readJarFile(new JarFile(jarUrl.getPath()), filePrefix)) {
            // Collecting runs the lazy filter and opens every matching entry's input stream before
            // any file is written.
            final List<Map.Entry<ZipEntry, InputStream>> collect = jarEntries.collect(Collectors.toList());

            for (Map.Entry<ZipEntry, InputStream> entry : collect) {
                String key = entry.getKey().getName();
                InputStream stream = entry.getValue();
                // Keeps the entry's path below toPath with every "BOOT-INF/classes" removed; e.g.
                // entry "certs/root.cer" under "/tmp/x" becomes "/tmp/x/certs/root.cer", inside
                // the directory verifyCertByRootCerts later lists.
                File newFile = new File(toPath + File.separator + key.replaceAll("BOOT-INF/classes", ""));
                // Parent directories are created first because copyInputStreamToFile writes only
                // the file itself.
                if (!newFile.getParentFile().exists()) {
                    newFile.getParentFile().mkdirs();
                }
                FileUtils.copyInputStreamToFile(stream, newFile);
            }
        } catch (IOException e) {
            // An IOException, such as an unreadable jar, is logged, and whatever was copied so far
            // stays in place.
            logger.error("failed to copy jar source temp", e);
        }
    }

    /**
     * Reads a JarFile and streams its files in the form of a {@link Map.Entry}
     * <br />
     * key => {@link ZipEntry} <br/>
     * value => {@link InputStream}
     *
     * @param jarFile    to read
     * @param filePrefix file name prefix to filter non target resources out
     * @return a pair of value => {@link InputStream}
     */
    public static Stream<Map.Entry<ZipEntry, InputStream>> readJarFile(final JarFile jarFile, final String filePrefix) {
        // The stream is lazy: it keeps non-directory entries whose names start with the prefix and
        // opens each entry's input stream only when consumed, giving a null value instead of an
        // exception if opening fails. The jar closes only through the onClose hook, so callers
        // must close the returned stream, as copyJarResourcesFileToTemp does with
        // try-with-resources.
        final Stream<Map.Entry<ZipEntry, InputStream>> readingStream = jarFile.stream()
                .filter(entry -> !entry.isDirectory() && entry.getName().startsWith(filePrefix))
                .map(entry -> {
                    try {
                        return new AbstractMap.SimpleEntry<>(entry, jarFile.getInputStream(entry));
                    } catch (IOException ignored) {
                        return new AbstractMap.SimpleEntry<>(entry, null);
                    }
                });
        return readingStream.onClose(() -> {
            try {
                jarFile.close();
            } catch (IOException e) {
                logger.error("failed to close jarFile", e);
            }
        });
    }
}
