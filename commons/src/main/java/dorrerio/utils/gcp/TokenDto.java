/*
 * Token of a Google Cloud Platform service account, as HttpMonitor hands it on. HttpMonitor only
 * names the type, so it holds nothing yet.
 */
package dorrerio.utils.gcp;

public class TokenDto
{
}
