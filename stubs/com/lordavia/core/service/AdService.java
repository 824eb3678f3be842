// Stand-in for the partner ad service, which is not available here: only the ad sizes the
// banner view takes.
package com.lordavia.core.service;

public interface AdService {

    enum AdSize {
        BANNER, LARGE_BANNER, MEDIUM_RECTANGLE
    }
}
