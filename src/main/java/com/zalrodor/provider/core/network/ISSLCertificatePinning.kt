package com.zalrodor.provider.core.network

import okhttp3.CertificatePinner

/** A client that pins the certificates of the endpoints it calls. */
interface ISSLCertificatePinning {
    val x509CertificateRemoteEndpoint: CertificatePinner
}
