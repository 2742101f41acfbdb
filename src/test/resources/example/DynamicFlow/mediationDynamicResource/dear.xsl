<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:h="urn:example:hello">
	<!-- The message with "Dear " before the name. -->
	<xsl:param name="MessageData"/>
	<xsl:template match="/">
		<xsl:apply-templates select="$MessageData/node()"/>
	</xsl:template>
	<xsl:template match="@*|node()">
		<xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
	</xsl:template>
	<xsl:template match="h:name/text()">Dear <xsl:value-of select="."/></xsl:template>
</xsl:stylesheet>
