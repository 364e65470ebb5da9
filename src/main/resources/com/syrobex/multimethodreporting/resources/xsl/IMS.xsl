<?xml version="1.0" encoding="UTF-8"?>
<!-- Plain CDA report to HTML: each section's title in bold, then its paragraphs, then its subsections. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:cda="urn:hl7-org:v3" exclude-result-prefixes="cda">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/">
    <html><body><xsl:apply-templates select="//cda:section[not(ancestor::cda:section)]"/></body></html>
  </xsl:template>

  <xsl:template match="cda:section">
    <xsl:if test="normalize-space(cda:title)"><b><xsl:value-of select="cda:title"/></b>INSERT_BR_HERE</xsl:if>
    <xsl:apply-templates select="cda:text"/>
    <xsl:apply-templates select="cda:component/cda:section"/>
  </xsl:template>

  <xsl:template match="cda:paragraph">
    <xsl:if test="normalize-space(.)"><xsl:apply-templates/>INSERT_BR_HERE</xsl:if>
  </xsl:template>

  <xsl:template match="cda:br">INSERT_BR_HERE</xsl:template>
</xsl:stylesheet>
