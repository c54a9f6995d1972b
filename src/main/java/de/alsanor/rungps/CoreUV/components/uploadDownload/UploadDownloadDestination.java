/*
 * Four constants naming upload and download destinations, without further data.
 */
package de.alsanor.rungps.CoreUV.components.uploadDownload;

public enum UploadDownloadDestination
{
  GPSSPORT,
  GPSIES,
  OSM,
  OUTDOORACTIVE
}
