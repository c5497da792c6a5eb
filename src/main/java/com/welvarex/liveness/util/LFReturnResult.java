package com.welvarex.liveness.util;

import com.welvarex.liveness.LFLivenessSDK;

import java.io.Serializable;

/**
 * What LivenessActivity hands back to its caller: the image results and the saved video's path.
 */
public class LFReturnResult implements Serializable {
    private LFLivenessSDK.LFLivenessImageResult[] imageResults;
    private String videoResultPath;

    public LFLivenessSDK.LFLivenessImageResult[] getImageResults() {
        return imageResults;
    }

    public void setImageResults(LFLivenessSDK.LFLivenessImageResult[] imageResults) {
        this.imageResults = imageResults;
    }

    public void setVideoResultPath(String videoResultPath) {
        this.videoResultPath = videoResultPath;
    }
}
