package unnamed

import java.security.cert.X509Certificate

/**
 * Declared as a fun interface so a lambda can serve as the finder.
 */
fun interface CertificateFinder {
    /**
     * Find issuer certificate of the provided cert.
     * @param cert Certificate for which the issuer should be found.
     * @return Issuer certificate.
     */
    fun findByIssuerAndSignature(cert: X509Certificate?): X509Certificate?
}
