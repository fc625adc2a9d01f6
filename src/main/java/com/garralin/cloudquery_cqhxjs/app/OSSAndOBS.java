/*
 * Uploads images, videos and audio to one of two object storage services, chosen by the type field
 * of the ApplyOss settings passed to the constructor. A type of 1 builds an OBS client from key
 * id, secret and endpoint, and a type of 2 builds an OSS client that also uses a temporary
 * security token; any other value builds no client, so the put methods do nothing. Callers
 * construct the object, set a listener, call putByte or putFile, and finally call uploadFinish.
 * OSS uploads run asynchronously and report through callbacks that re-read the listener field, so
 * results arriving after uploadFinish are dropped. OBS uploads run on the calling thread and call
 * the listener before returning.
 */
package com.garralin.cloudquery_cqhxjs.app;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.MissionMedia;
import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

//阿里云oss和华为云obs用于上传图片和视频功能
public class OSSAndOBS {
    /**
     * Receives the outcome of one put call; on the OSS branch it is called from the SDK's
     * callback, on the OBS branch from the thread that called put.
     */
    public interface OnOSSAndOBSListener {
        void onSuccess();

        void onFailure(String msg);
    }

    /**
     * Used only when building the OSS client.
     */
    private Context mContext;
    /**
     * Supplies the backend type, credentials, endpoint and bucket; every put writes into its
     * bucket.
     */
    private PubDef.ApplyOss mApplyOss;
    /**
     * Non-null only when the type is 1, until uploadFinish closes it.
     */
    private ObsClient obsClient;
    /**
     * Non-null only when the type is 2, until uploadFinish drops it.
     */
    private OSSClient ossClient;
    /**
     * Read at the moment a result arrives rather than captured at put time, so clearing it
     * silences OSS callbacks that are still pending.
     */
    private OnOSSAndOBSListener mOnOSSAndOBSListener;
    /**
     * Holds only the most recent OSS upload; each OSS put overwrites it, so uploadFinish can
     * cancel only the last one started.
     */
    private OSSAsyncTask<?> ossTask;

    /**
     * Compared against ApplyOss.type to pick the backend.
     */
    public static int HUA_WEI = 1;
    public static int A_LI = 2;

    public OSSAndOBS(Context context, PubDef.ApplyOss applyOss) {
        mContext = context;
        mApplyOss = applyOss;

        // The type is checked once here and again in every public method, so the client that
        // exists always matches the branch taken later.
        if (HUA_WEI == mApplyOss.type) {
            createObsClient();
        } else if (A_LI == mApplyOss.type) {
            createOssClient();
        }
    }

    private void createObsClient() {
        obsClient = new ObsClient(mApplyOss.accessKeyId, mApplyOss.accessKeySecret, mApplyOss.endpoint);
    }

    private void createOssClient() {
        // The token makes these short-lived credentials; the OBS branch has no token equivalent.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(mApplyOss.accessKeyId, mApplyOss.accessKeySecret, mApplyOss.token);
        ossClient = new OSSClient(mContext, mApplyOss.endpoint, credentialProvider);
    }

    public PubDef.ApplyOss getApplyOss() {
        return mApplyOss;
    }

    /**
     * When bMin is true the thumbnail bytes in dataMini are sent instead of data, under a key
     * where every dot of photoPath is replaced by "_min.", e.g. "a/b.jpg" becomes "a/b_min.jpg".
     */
    public void putByte(MissionMedia data, boolean bMin) {
        if (HUA_WEI == mApplyOss.type) {
            putOBSByte(data, bMin);
        } else if (A_LI == mApplyOss.type) {
            putOSSByte(data, bMin);
        }
    }

    /**
     * Uploads the local file at filePath to the object key filename; type selects the content
     * type, with 1 for an image, 2 for video and 3 for audio, and any other value leaves it unset.
     */
    public void putFile(String filePath, String filename, int type) {
        Log.i("haha", "putFile: " + filePath + ", " + filename);
        if (HUA_WEI == mApplyOss.type) {
            putOBSFile(filePath, filename, type);
        } else if (A_LI == mApplyOss.type) {
            putOSSFile(filePath, filename, type);
        }
    }

    /**
     * Set this before calling a put method, because the OBS branch calls the listener directly.
     */
    public void setOnOSSAndOBSListener(OnOSSAndOBSListener listener) {
        mOnOSSAndOBSListener = listener;
    }

    /**
     * The listener is cleared first so any OSS callback that lands afterwards finds null and
     * reports nothing. On OBS the client is closed; on OSS the last task is cancelled and the
     * client reference dropped. The only checked exception here comes from closing the OBS client.
     */
    public void uploadFinish() {
        try {
            mOnOSSAndOBSListener = null;
            if (HUA_WEI == mApplyOss.type) {
                if (obsClient != null) {
                    obsClient.close();
                    obsClient = null;
                }
            } else if (A_LI == mApplyOss.type) {
                if (ossTask != null) {
                    ossTask.cancel();
                }
                ossTask = null;
                if (ossClient != null) {
                    ossClient = null;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * For full uploads, type 3 means video and is sent as video/mp4; anything else goes as a JPEG
     * image. The bytes come from memory, and asyncPutObject returns at once, with the outcome
     * arriving later on the callback below.
     */
    private void putOSSByte(MissionMedia data, boolean bMin) {
        PutObjectRequest request;
        ObjectMetadata metadata = new ObjectMetadata();
        if (!bMin) {
            request = new PutObjectRequest(mApplyOss.bucket, data.photoPath, data.data);
            if (data.type == 3) {
                metadata.setContentType("video/mpeg4");
                metadata.setContentType("video/mp4");
            } else {
                metadata.setContentType("application/x-jpg");
            }
        } else {
            String partpath = data.photoPath.replace(".", "_min.");
            request = new PutObjectRequest(mApplyOss.bucket, partpath, data.dataMini);
            metadata.setContentType("application/x-jpg");
        }
        request.setMetadata(metadata);

        // The returned task is kept so uploadFinish can cancel it.
        ossTask = ossClient.asyncPutObject(request, new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                notifySucceeded((PutObjectRequest) request, (PutObjectResult) result);
            }

            @Override
            public void onFailure(OSSRequest request, ClientException ex, ServiceException serviceException) {
                notifyFailed((PutObjectRequest) request, ex, serviceException);
            }

            public void notifySucceeded(PutObjectRequest request, PutObjectResult result) {
                // The field is copied into a local so the null check and the call use the same
                // value even if uploadFinish clears it in between.
                OnOSSAndOBSListener listener = mOnOSSAndOBSListener;
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            public void notifyFailed(PutObjectRequest request, ClientException ex, ServiceException serviceException) {
                OnOSSAndOBSListener listener = mOnOSSAndOBSListener;
                if (listener == null) {
                    return;
                }
                // Only a client-side exception carries a message here; a service error without one
                // reports an empty string.
                if (ex != null) {
                    listener.onFailure(ex.getMessage().toString());
                } else {
                    listener.onFailure("");
                }
            }
        });
    }

    /**
     * Uploads in-memory bytes synchronously; the content type is image/jpeg for thumbnails and
     * non-video files and video/mp4 when type is 3, and the key rule for thumbnails matches the
     * OSS branch.
     */
    private void putOBSByte(MissionMedia data, boolean bMin) {
        try {
            com.obs.services.model.ObjectMetadata metadata = new com.obs.services.model.ObjectMetadata();
            if (bMin) {
                metadata.setContentType("image/jpeg");
                String partpath = data.photoPath.replace(".", "_min.");
                obsClient.putObject(mApplyOss.bucket, partpath, new ByteArrayInputStream(data.dataMini), metadata);
            } else {
                if (data.type == 3) {
                    metadata.setContentType("video/mp4");
                } else {
                    metadata.setContentType("image/jpeg");
                }
                obsClient.putObject(mApplyOss.bucket, data.photoPath, new ByteArrayInputStream(data.data), metadata);
            }

            // Reached only when putObject returned without throwing.
            mOnOSSAndOBSListener.onSuccess();
        } catch (ObsException e) {
            // On a service error the client is closed before the failure is reported, and the
            // message joins the error text with the HTTP response code.
            if (obsClient != null) {
                try {
                    obsClient.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            e.printStackTrace();
            mOnOSSAndOBSListener.onFailure(e.getErrorMessage() + " response code :" + e.getResponseCode());
        }
    }

    /**
     * Synchronous file upload from the local path in data to the key remotePath, with the same
     * type-to-content-type mapping as putOSSFile.
     */
    private void putOBSFile(String data, String remotePath, int type) {
        try {
            com.obs.services.model.ObjectMetadata metadata = new com.obs.services.model.ObjectMetadata();
            if (type == 3) {
                metadata.setContentType("audio/mp3");
            } else if (type == 2) {
                metadata.setContentType("video/mpeg4");
                metadata.setContentType("video/mp4");
            } else if (type == 1) {
                metadata.setContentType("application/x-jpg");
            }

            obsClient.putObject(mApplyOss.bucket, remotePath, new File(data), metadata);

            mOnOSSAndOBSListener.onSuccess();
        } catch (ObsException e) {
            if (obsClient != null) {
                try {
                    obsClient.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            e.printStackTrace();
            mOnOSSAndOBSListener.onFailure(e.getMessage() + " response code :" + e.getResponseCode());
        }
    }

    /**
     * The local path string goes straight into the request and the SDK reads the file; the result
     * is delivered on the same callback pattern as putOSSByte.
     */
    private void putOSSFile(String data, String remotePath, int type) {
        PutObjectRequest request;
        ObjectMetadata metadata = new ObjectMetadata();
        request = new PutObjectRequest(mApplyOss.bucket, remotePath, data);
        if (type == 3) {
            metadata.setContentType("audio/mp3");
        } else if (type == 2) {
            metadata.setContentType("video/mpeg4");
            metadata.setContentType("video/mp4");
        } else if (type == 1) {
            metadata.setContentType("application/x-jpg");
        }

        request.setMetadata(metadata);

        ossTask = ossClient.asyncPutObject(request, new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                notifySucceeded((PutObjectRequest) request, (PutObjectResult) result);
            }

            @Override
            public void onFailure(OSSRequest request, ClientException ex, ServiceException serviceException) {
                notifyFailed((PutObjectRequest) request, ex, serviceException);
            }

            public void notifySucceeded(PutObjectRequest request, PutObjectResult result) {
                OnOSSAndOBSListener listener = mOnOSSAndOBSListener;
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            public void notifyFailed(PutObjectRequest request, ClientException ex, ServiceException serviceException) {
                OnOSSAndOBSListener listener = mOnOSSAndOBSListener;
                if (listener == null) {
                    return;
                }
                if (ex != null) {
                    listener.onFailure(ex.getMessage().toString());
                } else {
                    listener.onFailure("");
                }
            }
        });
    }
}
