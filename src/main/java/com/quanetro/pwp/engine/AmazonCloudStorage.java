/*
 * Wraps S3, SimpleDB and SES clients that share one key pair, and reads and writes whole database
 * files as S3 objects in one bucket. The constructor pulls the key pair, the bucket name and two
 * more settings, in order, from the engine's shared helper. getDbModDate, getDb and putDb address
 * objects by key within bucketName. shutdown releases all three clients and sets them to null, so
 * the other methods fail after it.
 */
package com.quanetro.pwp.engine;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.simpledb.AmazonSimpleDBClient;
import com.amazonaws.services.simpleemail.AmazonSimpleEmailServiceClient;
import com.quanetro.pwp.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

public class AmazonCloudStorage {

    protected String accessKeyId;
    protected String secretKey;
    protected String bucketName;
    protected String settingTwo;
    protected String settingThree;
    protected AmazonS3Client s3Client;
    protected AmazonSimpleDBClient simpleDbClient;
    protected AmazonSimpleEmailServiceClient sesClient;
    protected Logger logger;

    public AmazonCloudStorage(Logger logger) {
    	// Puts the helper's version number in place of each t in its text and rewinds the helper
    	// to stage 0. The five nextValue calls below then read stages 0 to 4 in this order, so
    	// their order must not change. Stage values are cached, so a later instance gets the same
    	// values without re-reading.
    	ObfuscationHelper.getInstance().swapSubstrings("t",Integer.toString(ObfuscationHelper.getInstance().getVersion()));
        ObfuscationHelper.getInstance().reset();

        accessKeyId = ObfuscationHelper.getInstance().nextValue("obf1");
        secretKey = ObfuscationHelper.getInstance().nextValue("obf2");
        bucketName = ObfuscationHelper.getInstance().nextValue("param1");

        settingTwo = ObfuscationHelper.getInstance().nextValue("param2");
        settingThree = ObfuscationHelper.getInstance().nextValue("param3");

        // Each client gets its own BasicAWSCredentials, built from the same key pair.
        s3Client = new AmazonS3Client(new BasicAWSCredentials(accessKeyId, secretKey));
        simpleDbClient = new AmazonSimpleDBClient(new BasicAWSCredentials(accessKeyId, secretKey));
        sesClient = new AmazonSimpleEmailServiceClient(new BasicAWSCredentials(accessKeyId, secretKey));
        // Set in tests and runs here: points the S3 client at the local stand-in (see README).
        String endpoint = System.getProperty("pwp.s3.endpoint");
        if (endpoint != null) {
            s3Client.setEndpoint(endpoint);
            // Path-style access puts the bucket name in the request path instead of the host, and
            // chunked encoding is turned off for uploads to this endpoint.
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).disableChunkedEncoding().build());
        }

        this.logger = logger;
    }

    /**
     * True only for HTTP 403 with error code AccessDenied, AuthorizationFailure or
     * InvalidAccessKeyId; a null error code gives false.
     */
    public static boolean isAccessDenied(AmazonServiceException ax) {
        return (ax.getStatusCode() == 403 && ax.getErrorCode() != null && ax.getErrorCode().equals("AccessDenied")) ||
                (ax.getStatusCode() == 403 && ax.getErrorCode() != null && ax.getErrorCode().equals("AuthorizationFailure")) ||
                (ax.getStatusCode() == 403 && ax.getErrorCode() != null && ax.getErrorCode().equals("InvalidAccessKeyId"));
    }

    /**
     * getDb passes an AmazonS3Exception, so overload resolution picks this narrower private check,
     * where only AccessDenied counts.
     */
    private boolean isAccessDenied(AmazonS3Exception ax) {
        return ax.getStatusCode() == 403 && ax.getErrorCode() != null && ax.getErrorCode().equals("AccessDenied");
    }

    /**
     * Reads only the object's metadata, not its body.
     */
    public Date getDbModDate(String key) {
        logger.log(4,"AmazonCloudEngine::getDBModDate()"); //$NON-NLS-1$
        return s3Client.getObjectMetadata(bucketName, key).getLastModified();
    }

    /**
     * Each client is shut down and set to null in turn, and any exception silently ends the
     * sequence.
     */
    public void shutdown() {
        try {
            simpleDbClient.shutdown();
            simpleDbClient = null;
            s3Client.shutdown();
            s3Client = null;
            sesClient.shutdown();
            sesClient = null;
            System.gc();
        } catch (Throwable e) {}
    }

    /**
     * Downloads the object straight into filePath. A 403 AccessDenied is reported as
     * FileNotFoundException, and other S3 errors are rethrown unchanged.
     */
    public void getDb(String key, String filePath) throws FileNotFoundException {
        try {
            logger.log(4,"AmazonCloudEngine::getDB()"); //$NON-NLS-1$

            s3Client.getObject(new GetObjectRequest(bucketName, key), new File(filePath));
        } catch (AmazonS3Exception ax) {
            if (ax.getStatusCode() == 403 && isAccessDenied(ax)) {
                throw new FileNotFoundException();
            }
            throw ax;
        }
    }

    /**
     * Uploads the whole file under key, replacing any existing object with that key; client errors
     * propagate to the caller.
     */
    public void putDb(String key, String filePath) {
        logger.log(4,"AmazonCloudEngine::putDB()"); //$NON-NLS-1$

        s3Client.putObject(bucketName, key, new File(filePath));
    }
}
