/*
 * Extracts a zip archive into a directory and packs a directory's files into a zip archive. unzip
 * visits every entry, creates parent folders as needed and copies each file entry through IOUtil.
 * zip walks the folder top-down and copies each regular file into the archive byte by byte.
 */
package com.ts.base.util

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

object ZipUtil {
    @Throws(IOException::class)
    fun unzip(file: File, outDir : File) {
        outDir.mkdirs()
        val zipFile = ZipFile(file)
        val zipEntries = zipFile.entries()
        // The trailing separator keeps a sibling such as "/out/dir2" from passing a prefix check
        // meant for "/out/dir".
        val outDirPath = outDir.canonicalPath + File.separator
        while (zipEntries.hasMoreElements()) {
            val zipEntry = zipEntries.nextElement()
            // Directory entries are not written themselves; their folders are created by mkdirs
            // for the files inside them.
            if (!zipEntry.isDirectory) {
                val outFile = File(outDir, zipEntry.name)
                // Skip entries whose path would leave the output directory
                if (!outFile.canonicalPath.startsWith(outDirPath)) {
                    continue
                }
                outFile.parentFile?.mkdirs()
                val zipInputStream = zipFile.getInputStream(zipEntry)
                val zipOut = FileOutputStream(outFile)
                IOUtil.inputStream2OutputStream(zipInputStream, zipOut)
            }
        }
        zipFile.close()
    }

    @Throws(IOException::class)
    fun zip(file: File, outFile: File){
        val outputStream = ZipOutputStream(FileOutputStream(outFile))
        // An input that is not a directory produces an archive with no entries.
        if(file.isDirectory){
            for(child in file.walkTopDown().filter { it.isFile }){
                // Names are prefixed with the folder name so unzipping recreates that folder; files
                // in subfolders keep their path below it.
                outputStream.putNextEntry(ZipEntry(file.name+File.separator+child.relativeTo(file).path))
                val inputStream = FileInputStream(child)
                // Copies one byte per read call, with no buffer, until read returns -1 at end of
                // file.
                var r = inputStream.read()
                while(r!=-1){
                    outputStream.write(r)
                    r = inputStream.read()
                }
                inputStream.close()
            }
        }
        outputStream.close()
    }
}
