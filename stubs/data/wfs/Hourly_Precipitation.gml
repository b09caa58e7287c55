<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in WFS data: the GML 2 features of layer Hourly_Precipitation that standin.WfsService serves. -->
<wfs:FeatureCollection xmlns:wfs="http://www.opengis.net/wfs" xmlns:gml="http://www.opengis.net/gml" xmlns:preciphr="http://gis.ncdc.noaa.gov/preciphr">
  <gml:featureMember>
    <preciphr:Hourly_Precipitation fid="Hourly_Precipitation.1">
      <gml:boundedBy><gml:Box srsName="EPSG:4326"><gml:coordinates>-85.2,35.03 -85.2,35.03</gml:coordinates></gml:Box></gml:boundedBy>
      <gml:name>CHATTANOOGA AIRPORT TN US</gml:name>
      <gml:description>Hourly precipitation station</gml:description>
      <preciphr:STATION>COOP:401663</preciphr:STATION>
      <preciphr:STATION_NAME>CHATTANOOGA AIRPORT TN US</preciphr:STATION_NAME>
      <preciphr:ELEVATION>210.3</preciphr:ELEVATION>
      <preciphr:DATE>2010-06-01T01:00</preciphr:DATE>
      <preciphr:HPCP>0.12</preciphr:HPCP>
      <preciphr:SE_ANNO_CAD_DATA></preciphr:SE_ANNO_CAD_DATA>
      <preciphr:location><gml:Point srsName="EPSG:4326"><gml:coordinates>-85.2,35.03</gml:coordinates></gml:Point></preciphr:location>
      <preciphr:Shape><gml:Point srsName="EPSG:4326"><gml:coordinates>-85.2,35.03</gml:coordinates></gml:Point></preciphr:Shape>
    </preciphr:Hourly_Precipitation>
  </gml:featureMember>
  <gml:featureMember>
    <preciphr:Hourly_Precipitation fid="Hourly_Precipitation.2">
      <gml:boundedBy><gml:Box srsName="EPSG:4326"><gml:coordinates>-86.68,36.12 -86.68,36.12</gml:coordinates></gml:Box></gml:boundedBy>
      <gml:name>NASHVILLE INTERNATIONAL AIRPORT TN US</gml:name>
      <gml:description>Hourly precipitation station</gml:description>
      <preciphr:STATION>COOP:406750</preciphr:STATION>
      <preciphr:STATION_NAME>NASHVILLE INTERNATIONAL AIRPORT TN US</preciphr:STATION_NAME>
      <preciphr:ELEVATION>182.9</preciphr:ELEVATION>
      <preciphr:DATE>2010-06-01T01:00</preciphr:DATE>
      <preciphr:HPCP>0.4</preciphr:HPCP>
      <preciphr:SE_ANNO_CAD_DATA></preciphr:SE_ANNO_CAD_DATA>
      <preciphr:location><gml:Point srsName="EPSG:4326"><gml:coordinates>-86.68,36.12</gml:coordinates></gml:Point></preciphr:location>
      <preciphr:Shape><gml:Point srsName="EPSG:4326"><gml:coordinates>-86.68,36.12</gml:coordinates></gml:Point></preciphr:Shape>
    </preciphr:Hourly_Precipitation>
  </gml:featureMember>
  <gml:featureMember>
    <preciphr:Hourly_Precipitation fid="Hourly_Precipitation.3">
      <gml:boundedBy><gml:Box srsName="EPSG:4326"><gml:coordinates>-73.97,40.78 -73.97,40.78</gml:coordinates></gml:Box></gml:boundedBy>
      <gml:name>NEW YORK CENTRAL PARK NY US</gml:name>
      <gml:description>Hourly precipitation station</gml:description>
      <preciphr:STATION>COOP:305801</preciphr:STATION>
      <preciphr:STATION_NAME>NEW YORK CENTRAL PARK NY US</preciphr:STATION_NAME>
      <preciphr:ELEVATION>39.6</preciphr:ELEVATION>
      <preciphr:DATE>2010-06-01T01:00</preciphr:DATE>
      <preciphr:HPCP>0.05</preciphr:HPCP>
      <preciphr:SE_ANNO_CAD_DATA></preciphr:SE_ANNO_CAD_DATA>
      <preciphr:location><gml:Point srsName="EPSG:4326"><gml:coordinates>-73.97,40.78</gml:coordinates></gml:Point></preciphr:location>
      <preciphr:Shape><gml:Point srsName="EPSG:4326"><gml:coordinates>-73.97,40.78</gml:coordinates></gml:Point></preciphr:Shape>
    </preciphr:Hourly_Precipitation>
  </gml:featureMember>
</wfs:FeatureCollection>
