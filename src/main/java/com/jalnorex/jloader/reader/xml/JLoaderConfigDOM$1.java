package com.jalnorex.jloader.reader.xml;

/**
 * This class is empty and nothing shown refers to it.
 */
class JLoaderConfigDOM$1
{
}
