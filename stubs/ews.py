# Stand-in for an Exchange server's EWS endpoint: it prints each mail it is asked to send.
import re
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

drafts = []


class Handler(BaseHTTPRequestHandler):

    def do_POST(self):
        req = self.rfile.read(int(self.headers['Content-Length'])).decode()
        op = re.search(r'<soap:Body><m:(\w+)', req).group(1)
        mail = re.findall(r'<t:Message>.*</t:Message>', req)
        item = re.findall(r'ItemId Id="(\d+)"', req)
        names = re.findall(r'<t:Name>(.*?)</t:Name>', req)
        extra = ['']
        if 'SaveOnly' in req:
            drafts.append(mail)
            extra = ['<m:Items><t:Message><t:ItemId Id="%d"/></t:Message></m:Items>' % (len(drafts) - 1)]
        elif op == 'CreateItem':
            print(*mail, flush=True)
            extra = ['<m:Items/>']
        elif op == 'CreateAttachment':
            drafts[int(item[0])] += names
            extra = ['<m:Attachments><t:FileAttachment><t:AttachmentId Id="%s"/></t:FileAttachment></m:Attachments>' % n
                     for n in names]
        else:
            print(*drafts[int(item[0])], flush=True)
        body = re.search(r'<soap:Envelope[^>]*>', req).group(0)
        body += '<soap:Header/><soap:Body><m:%sResponse><m:ResponseMessages>' % op
        for e in extra:
            body += '<m:%sResponseMessage ResponseClass="Success"><m:ResponseCode>NoError</m:ResponseCode>' % op
            body += e + '</m:%sResponseMessage>' % op
        body = (body + '</m:ResponseMessages></m:%sResponse></soap:Body></soap:Envelope>' % op).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'text/xml')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


server = HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
print('EWS stand-in listening on http://127.0.0.1:%d/EWS/Exchange.asmx' % server.server_port, flush=True)
server.serve_forever()
