/*
 * Uploads finished streams from the streams directory to the cloud API. uploadStream lists the
 * stream folders, sorts them with StreamComparator, deletes those older than 7 days, keeps those
 * up to and including lastStream, and retries uploadStreamGroups on failure. uploadStreamGroups
 * collects each stream's meta.stream and screens.bin, sends all meta files in one request and the
 * screens in size-capped groups, and deletes stream folders after a successful upload. uploadFiles
 * posts the given files back to back and maps the reply to 0, 2 or -1, which the other methods use
 * to continue, delete or retry.
 */
package app.capture

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import kotlin.jvm.internal.e0_2
import pro.userx.RemoteFlags
import pro.userx.server.model.response.Status
import pro.userx.server.model.response.UploadMetaApiResponse
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Arrays
import java.util.Collections
import java.util.LinkedList

class UploadSessionTask (context: Context) : SslConfigurator(context) {
  /**
   * Returns 0 when the server accepts the files, 2 when a meta upload is accepted but the reply
   * says video cannot be uploaded, and -1 for any other reply or any exception. On 0 and on 2 the
   * files that were sent are deleted.
   */
  fun uploadFiles(streamName: String, url: String, filesPath: List<String>, isMeta: Boolean): Int {
    try {
      val connection = URL(url).openConnection() as HttpURLConnection

      connection.applySsl(apiCloudSslContext)
      connection.requestMethod = "POST"
      connection.connectTimeout = 30000
      connection.readTimeout = 30000
      connection.setRequestProperty("Content-Type", "application/json")
      connection.setRequestProperty("Accept", "application/json")

      connection.setRequestProperty("Api-Key", SdkPreferences.getApiKey())
      connection.setRequestProperty("StreamName", streamName)
      connection.setRequestProperty("AppPackage", context.packageName)
      connection.setRequestProperty("OSName", "ANDROID")
      connection.setRequestProperty(
        "DeviceId",
        Settings.Secure.getString(
          context.contentResolver,
          Settings.Secure.ANDROID_ID
        )
      )
      connection.setRequestProperty(
        "DeviceIdV2",
        DisplaySizeUtil.getDeviceIdV2()
      )
      connection.setRequestProperty("Sdk-Version", 255.toString())
      connection.doOutput = true
      connection.setRequestProperty("Connection", "Close")
      connection.doInput = true
      connection.connect()

      val outputStream = connection.outputStream

      // The files are concatenated into one request body in list order with no separator, and use
      // closes each input stream.
      for (filePath in filesPath) {
        FileInputStream(filePath).use { inputStream ->
          val buffer = ByteArray(8192)
          var length = 0
          // read returns -1 at end of file, which ends the copy; a zero-length read also ends it.
          while (inputStream.read(buffer).also { length = it } > 0) {
            outputStream.write(buffer, 0, length)
          }
        }
      }

      outputStream.flush()
      outputStream.close()

      val responseCode = connection.responseCode

      if (responseCode == 200) {

        val response = e0_2.f(connection.inputStream)
        val baseResponse = e0_2.k(response)

        // A 200 reply with a non-OK status is handled like a network error, so the files are kept
        // for a retry.
        if (baseResponse.status != Status.OK) {
          warningWithTag("UploadSessionTask", "Upload status != OK, response: $response")
          return -1
        }

        var uploadedStatus = 0
        // Only meta uploads check isCanUploadVideo; an accepted image upload always returns 0.
        if(isMeta && baseResponse.data != null && !(baseResponse.data as UploadMetaApiResponse).isCanUploadVideo) {
          uploadedStatus = 2
        }

        for (filePath in filesPath) {
          FileUtils.deleteRecursive(filePath)
        }
        return uploadedStatus

      } else {
        logError("Upload error $responseCode")
      }

    } catch (e: Exception) {
      errorDetailedWithTag("UploadSessionTask", "Unable to upload data!", e)
    }

    return -1 // -1 code - error, try uploading again
  }

  fun uploadStreamGroups(zippedStreams: ArrayList<StringLongPair>, uploadVideoOnly: Boolean): Int {
    val streamGroups: StreamGroups? = try {
      val metaFiles = ArrayList<String>()
      val imageGroups = ArrayList<ImageGroup>()
      val streamNames = ArrayList<String>()
      val streamsWithImages = ArrayList<String>()
      var metaBytes = 0L
      var imageBytes = 0L
      // Streams that have neither file are left out of streamNames, so their folders are not
      // deleted after the upload.
      for (stream in zippedStreams) {
        val streamName = stream.key
        var hasData = false

        val metaPath = StreamingService.getStreamsDir() + "/" + streamName + "/meta.stream"
        val metaFile = File(metaPath)
        if (metaFile.exists()) {
          metaFiles.add(metaPath)
          metaBytes += FileUtils.getSize(metaFile)
          hasData = true
        }

        val screensPath = StreamingService.getStreamsDir() + "/" + streamName + "/screens.bin"
        val screensFile = File(screensPath)
        if (screensFile.exists()) {
          streamsWithImages.add(streamName)
          val screensBytes = FileUtils.getSize(screensFile)
          imageBytes += screensBytes
          // Worked grouping for screens of 2 MB, 2 MB and 1 MB: the first file opens a group, and
          // the second joins it because 2 MB is within the cap, making 4 MB. The third starts a
          // new group because 4 MB is over the cap, so a group can exceed the cap by up to one
          // file.
          if (imageGroups.isEmpty()) {
            imageGroups.add(ImageGroup(screensBytes, ArrayList(Arrays.asList(screensPath))))
          } else {
            // screens are appended to the last group until it exceeds 3 MB
            val lastGroup = imageGroups[imageGroups.size - 1]
            if (lastGroup.size <= 3145728L) {
              lastGroup.items.add(screensPath)
              lastGroup.size += screensBytes
            } else {
              imageGroups.add(ImageGroup(screensBytes, ArrayList(Arrays.asList(screensPath))))
            }
          }
          hasData = true
        }

        if (hasData) {
          streamNames.add(streamName)
        }
      }
      StreamGroups(streamNames, streamsWithImages, metaFiles, imageGroups, metaBytes, imageBytes)
    } catch (e: Exception) {
      errorDetailedWithTag("FileUtils", "getStreamsGroups err!", e)
      null
    }
    if (streamGroups == null) return -1

    // The StreamName header of every request, meta and image alike, lists the streams that have
    // images; streams with only meta are not named.
    val listOfStreamNames = StringBuilder(TextUtils.join(",", streamGroups.streamsWithImages))
    infoWithTag(
      "UploadSessionTask",
      "data to" + " upload: " + streamGroups.streamsWithImages + " streams" + " with images, meta bytes: " + streamGroups.metaBytes + ", images bytes: " + streamGroups.imageBytes
    )

    var responseCode = 0

    val metaDataFiles = streamGroups.metaFiles
    // With uploadVideoOnly set, or with no meta files, responseCode stays 0 so the image groups
    // are still sent.
    if (!uploadVideoOnly && !metaDataFiles.isEmpty()) {
      responseCode = uploadFiles(
        listOfStreamNames.toString(), RemoteFlags.cloudUrl(SdkPreferences.getApiKey()) + "api/uploadSessionV2",
        metaDataFiles,
        true
      )
    }

    // Images are sent only after a 0 from the meta step; a 2 skips them, and a -1 ends this
    // attempt.
    if (responseCode == 0) {
      val imageCompositeItems = streamGroups.imageGroups
      if (!imageCompositeItems.isEmpty()) {
        for (item in imageCompositeItems) {
          responseCode = uploadFiles(
            listOfStreamNames.toString(), RemoteFlags.cloudUrl(SdkPreferences.getApiKey()) + "api/uploadVideo",
            item.items,
            false
          )
          // The first failing group stops the loop, while groups already sent have had their files
          // deleted by uploadFiles.
          if (responseCode != 0) break
        }
      }
    }

    // A 2 from the meta step still deletes every collected stream folder, images included, after
    // the server replied that video cannot be uploaded.
    if (responseCode == 0 || responseCode == 2) {
      for (streamName in streamGroups.streamNames) {
        FileUtils.deleteRecursive(StreamingService.getStreamPath(streamName))
      }
    }

    return responseCode
  }

  fun uploadStream(lastStream: String, uploadVideoOnly: Boolean) {
    // JobApiScheduler.enabled is checked before any work and again before each attempt, so
    // clearing it stops uploading between attempts.
    val shouldContinue = JobApiScheduler.enabled
    if (shouldContinue == null || !shouldContinue.get()) {
      infoWithTag("UploadSessionTask", "stop data uploading (immediately after doWork), reason: shouldContinue = false")
      return
    }

    var infoStr: String
    if (uploadVideoOnly) infoWithTag("UploadSessionTask", "upload video only")

    val streamsDir : File = File(StreamingService.getStreamsDir())

    val zippedStreams: MutableList<StringLongPair>
    if (!streamsDir.exists()) {
      zippedStreams = ArrayList()
    } else {
      // Each folder name is parsed as a Long and stored with the name in the pair that
      // StreamComparator sorts.
      zippedStreams = LinkedList()
      val streamFolders = streamsDir.listFiles()
      if (streamFolders != null) {
        for (streamFolder in streamFolders) {
          val name = streamFolder.name
          FileUtils.getSize(streamFolder)
          zippedStreams.add(StringLongPair(name, name.toLong()))
        }
      }
      Collections.sort(zippedStreams, StreamComparator())
    }

    val freshStreams = ArrayList<StringLongPair>()
    for (stream in zippedStreams) {
      val streamName = stream.key
      // streams untouched for more than 7 days are removed instead of uploaded
      val isOld = try {
        val streamFolder = File(StreamingService.getStreamPath(streamName))
        streamFolder.exists() && System.currentTimeMillis() - streamFolder.lastModified() > 604800000L
      } catch (e: Exception) {
        warningWithTag("FileUtils", "Error in isOldStreamFolder! Msg: " + e.message)
        false
      }
      if (isOld) {
        FileUtils.deleteRecursive(StreamingService.getStreamPath(streamName))
        logInfo("old stream removed")
        continue
      }
      freshStreams.add(stream)
    }

    val limitedZippedStreams = ArrayList<StringLongPair>()
    // For example, sorted streams A, B and C with lastStream B give A and B; if lastStream is not
    // among them, every fresh stream is taken.
    for (stream in freshStreams) {
      limitedZippedStreams.add(stream)
      if (stream.key == lastStream) break
    }
    if (limitedZippedStreams.isEmpty()) {
      logInfo("No data to upload")
      return
    }

    // Starting at 1 makes the loop run at least once.
    var responseCode = 1
    infoStr = "Streams to upload: " + limitedZippedStreams.size
    logInfo(infoStr)
    var iteration = 0

    // -1 is a failed attempt and is retried up to 5 times
    while (responseCode != 0 && iteration < 5) {
      if (!shouldContinue.get()) {
        infoWithTag("UploadSessionTask", "stop data uploading, reason: shouldContinue = false")
        break
      }

      // An exception thrown by uploadStreamGroups returns at once, with no further attempts.
      try {
        logInfo("trying to upload data. attempts: $iteration")
        responseCode = uploadStreamGroups(limitedZippedStreams, uploadVideoOnly)
      } catch (e: Exception) {
        logError("Unable to upload data! Msg: " + e.message)
        return
      }
      if (responseCode == -1) {
        iteration++
      } else {
        infoStr = "stream successfully uploaded"
        logInfo(infoStr)
      }
    }
  }
}
