<?xml version="1.0"?>
<!-- Rewrites AndroidX value files into the forms that aapt 1 reads (pom.xml, resources step):
     bare id tags become items; enum and flag attrs, which the support library defines already,
     are only referenced (the two that it lacks move to the top level); android:lStar, unknown
     to API 29, becomes a local attr with the same styleable field name. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:template match="@*|node()"><xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy></xsl:template>
    <xsl:template match="id"><item type="id" name="{@name}"/></xsl:template>
    <xsl:template match="resources/attr[enum|flag]"/>
    <xsl:template match="declare-styleable/attr[enum|flag]"><attr name="{@name}"/></xsl:template>
    <xsl:template match="resources"><xsl:copy><xsl:apply-templates select="@*|node()"/>
        <xsl:copy-of select="declare-styleable/attr[@name='drawableTintMode' or @name='checkMarkTintMode']"/></xsl:copy></xsl:template>
    <xsl:template match="attr[@name='android:lStar']"><attr name="android_lStar" format="float"/></xsl:template>
</xsl:stylesheet>
